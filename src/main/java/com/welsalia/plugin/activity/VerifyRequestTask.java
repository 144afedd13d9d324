/*
 * Background task for the "mobile_pay_verify" service that submits the payment. The signed body
 * depends on whether a bank card is bound. A parsed reply is stored in activity.payResult and
 * followed by message 1000; a null stream or any exception sends 10001.
 */
package com.welsalia.plugin.activity;

import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.HttpUtil;
import com.welsalia.plugin.constants.OrderXmlParser;

import java.io.InputStream;
import java.util.HashMap;

final class VerifyRequestTask
  implements Runnable
{
  final WelsaliaPayActivity activity;

  VerifyRequestTask(WelsaliaPayActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    try
    {
      HashMap params = new HashMap();
      params.put("service_type", "mobile_pay_verify");
      params.put("interface_version", "V3.0");
      // hasBankCard selects the bound-card pay JSON; otherwise the new-card pay JSON is sent.
      if (this.activity.hasBankCard)
        params.put("signature", this.activity.rsaEncrypt(WelsaliaPayActivity.buildBoundCardPayJson(this.activity)));
      else
        params.put("signature", this.activity.rsaEncrypt(WelsaliaPayActivity.buildNewCardPayJson(this.activity)));
      InputStream is = HttpUtil.request(Constants.mobilePayUrl, params, "utf-8");
      if (is != null)
      {
        // payResult is written before message 1000 so the handler reads this request's outcome.
        this.activity.payResult = OrderXmlParser.parseVerifyResponse(is);
        this.activity.handler.sendEmptyMessage(1000);
        return;
      }
      this.activity.handler.sendEmptyMessage(10001);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.activity.handler.sendEmptyMessage(10001);
    }
  }
}
