package com.welsalia.plugin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BindMobileTouchListener
  implements View.OnTouchListener
{
  final OrderMessageActivity activity;

  BindMobileTouchListener(OrderMessageActivity paramOrderMessageActivity)
  {
    this.activity = paramOrderMessageActivity;
  }

  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    if (paramMotionEvent.getAction() == 0)
    {
      paramView.setBackgroundColor(Color.parseColor("#0170D9"));
    }
    else if (paramMotionEvent.getAction() == 1)
    {
      paramView.setBackgroundColor(Color.parseColor("#258EE5"));
      Intent localIntent = new Intent(this.activity, BindMobileActivity.class);
      localIntent.putExtra("gateway_id", this.activity.gatewayId);
      localIntent.putExtra("xml", this.activity.xml);
      localIntent.putExtra("orderkey", this.activity.orderKey);
      localIntent.putExtra("merchantname", this.activity.merchantName);
      localIntent.putExtra("ActivityName", OrderMessageActivity.activityName);
      this.activity.startActivity(localIntent);
    }
    return false;
  }
}
