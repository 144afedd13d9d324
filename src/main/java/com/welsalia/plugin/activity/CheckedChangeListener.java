package com.welsalia.plugin.activity;

import android.graphics.Color;
import android.widget.CompoundButton;

final class CheckedChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
  final WelsaliaPayActivity activity;

  CheckedChangeListener(WelsaliaPayActivity paramWelsaliaPayActivity)
  {
    this.activity = paramWelsaliaPayActivity;
  }

  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    if (!paramBoolean)
    {
      this.activity.bankListRequestCode = 0;
      this.activity.payButton.setBackgroundColor(Color.parseColor("#CCCCCC"));
      return;
    }
    this.activity.bankListRequestCode = 1;
    this.activity.payButton.setBackgroundColor(Color.parseColor("#258EE5"));
  }
}
