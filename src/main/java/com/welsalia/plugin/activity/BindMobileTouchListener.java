/*
 * Touch handler for a bind-mobile control on OrderMessageActivity. Pressing darkens the view.
 * Releasing restores its color and opens BindMobileActivity, passing the activity's gateway id,
 * XML, order key, merchant name and shared activity name.
 */
package com.welsalia.plugin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BindMobileTouchListener
  implements View.OnTouchListener
{
  final OrderMessageActivity activity;

  BindMobileTouchListener(OrderMessageActivity activity)
  {
    this.activity = activity;
  }

  public final boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      view.setBackgroundColor(Color.parseColor("#0170D9"));
    }
    else if (event.getAction() == MotionEvent.ACTION_UP)
    {
      view.setBackgroundColor(Color.parseColor("#258EE5"));
      // This runs only on ACTION_UP, so each tap opens the screen once. The extras are read from
      // the activity at release time, so they carry its current field values.
      Intent intent = new Intent(this.activity, BindMobileActivity.class);
      intent.putExtra("gateway_id", this.activity.gatewayId);
      intent.putExtra("xml", this.activity.xml);
      intent.putExtra("orderkey", this.activity.orderKey);
      intent.putExtra("merchantname", this.activity.merchantName);
      intent.putExtra("ActivityName", OrderMessageActivity.activityName);
      this.activity.startActivity(intent);
    }
    // Returning false leaves the event unconsumed, so the view's other touch and click handling
    // still runs.
    return false;
  }
}
