/*
 * Touch handler for the pay button that does nothing unless agreementState is 1. On press it reads
 * the SMS code, checks the network, and starts the pay request when a code is present and a card
 * is bound or just selected; otherwise it shows a prompt. Release only restores the button color.
 */
package com.welsalia.plugin.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class PayButtonTouchListener
  implements View.OnTouchListener
{
  final WelsaliaPayActivity activity;

  PayButtonTouchListener(WelsaliaPayActivity activity)
  {
    this.activity = activity;
  }

  public final boolean onTouch(View view, MotionEvent event)
  {
    if (this.activity.agreementState == 1)
    {
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
        view.setBackgroundColor(Color.parseColor("#0170D9"));
        // Stored on the activity so the pay request built afterwards reads this same code after
        // removeSpaces.
        this.activity.verifyCode = WelsaliaPayActivity.removeSpaces(this.activity.smsCodeEdit.getText().toString());
        if (!this.activity.isNetworkAvailable())
        {
          this.activity.showMessage("无法连接网络,请检查网络配置");
        }
        else
        {
          if (!WelsaliaBaseActivity.isEmptyOrNull(this.activity.verifyCode) && (this.activity.hasBankCard || this.activity.bindSuccess))
          {
            this.activity.progressDialog.show();
            WelsaliaPayActivity.startPayRequest(this.activity);
          }
          // This check runs even after a request has started, but when both a code and a card are
          // present neither message shows. For example, an empty code with hasBankCard true asks
          // for a valid SMS code, while both card flags false asks the user to choose a bank.
          if ((this.activity.hasBankCard) || (this.activity.bindSuccess))
          {
            if (WelsaliaBaseActivity.isEmptyOrNull(this.activity.verifyCode))
              this.activity.showMessage("请输入正确的短信验证码");
          }
          else
          {
            this.activity.showMessage("请选择支付银行");
          }
        }
      }
      else if (event.getAction() == MotionEvent.ACTION_UP)
      {
        view.setBackgroundColor(Color.parseColor("#258EE5"));
      }
    }
    // False keeps the touch unconsumed for the view's other handlers.
    return false;
  }
}
