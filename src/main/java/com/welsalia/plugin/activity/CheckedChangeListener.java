/*
 * Keeps WelsaliaPayActivity.agreementState in step with the agreement checkbox: 1 when checked, 0
 * when not. It also greys or colors the pay button to match, and PayButtonTouchListener only acts
 * while the state is 1.
 */
package com.welsalia.plugin.activity;

import android.graphics.Color;
import android.widget.CompoundButton;

final class CheckedChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
  final WelsaliaPayActivity activity;

  CheckedChangeListener(WelsaliaPayActivity activity)
  {
    this.activity = activity;
  }

  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    if (!isChecked)
    {
      // The unchecked path sets the grey color and returns early, so the checked-state code below
      // never runs for it.
      this.activity.agreementState = 0;
      this.activity.payButton.setBackgroundColor(Color.parseColor("#CCCCCC"));
      return;
    }
    this.activity.agreementState = 1;
    this.activity.payButton.setBackgroundColor(Color.parseColor("#258EE5"));
  }
}
