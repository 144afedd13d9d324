/*
 * Background task that posts a "mobile_pay_plus" request to Constants.mobilePayUrl and parses the
 * reply with parsePlusResponse into activity.smsResult. It reports through activity.handler: 100
 * for a parsed reply, 101 for a null stream or any exception. The signature parameter holds
 * rsaEncrypt applied to a JSON body built from the activity's fields.
 */
package com.welsalia.plugin.activity;

import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.HttpUtil;
import com.welsalia.plugin.constants.OrderXmlParser;

import java.io.InputStream;
import java.util.HashMap;

final class PlusRequestTask
  implements Runnable
{
  final WelsaliaPayActivity activity;

  PlusRequestTask(WelsaliaPayActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    try
    {
      HashMap params = new HashMap();
      params.put("service_type", "mobile_pay_plus");
      params.put("interface_version", "V3.0");
      // With hasBankCard true the bound-card SMS JSON is used; every other case, credit card or
      // not, uses the new-card SMS JSON.
      if (this.activity.hasBankCard)
        params.put("signature", this.activity.rsaEncrypt(WelsaliaPayActivity.buildBoundCardSmsJson(this.activity)));
      else if ((!this.activity.hasBankCard) && (this.activity.selectedCardType.equals("信用卡")))
        params.put("signature", this.activity.rsaEncrypt(WelsaliaPayActivity.buildNewCardSmsJson(this.activity)));
      else
        params.put("signature", this.activity.rsaEncrypt(WelsaliaPayActivity.buildNewCardSmsJson(this.activity)));
      InputStream is = HttpUtil.request(Constants.mobilePayUrl, params, "utf-8");
      if (is != null)
      {
        // smsResult is assigned before message 100 is sent, so the handler sees it filled in.
        this.activity.smsResult = OrderXmlParser.parsePlusResponse(is);
        this.activity.handler.sendEmptyMessage(100);
        return;
      }
      this.activity.handler.sendEmptyMessage(101);
      return;
    }
    catch (Exception e)
    {
      // Network, encryption or parse failures land here and still send 101, so every path ends
      // with one message to the handler.
      e.printStackTrace();
      this.activity.handler.sendEmptyMessage(101);
    }
  }
}
