/*
 * Background task for the "mobile_pay_getSign" service. It sends rsaEncrypt of buildSignQueryJson
 * to Constants.mobilePayUrl, stores parseSignResponse's result in activity.queryResult and sends
 * message 1. A null stream or any exception sends 0 instead.
 */
package com.welsalia.plugin.activity;

import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.HttpUtil;
import com.welsalia.plugin.constants.OrderXmlParser;

import java.io.InputStream;
import java.util.HashMap;

final class SignRequestTask
  implements Runnable
{
  final WelsaliaPayActivity activity;

  SignRequestTask(WelsaliaPayActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    try
    {
      HashMap params = new HashMap();
      params.put("service_type", "mobile_pay_getSign");
      params.put("interface_version", "V3.0");
      params.put("signature", this.activity.rsaEncrypt(WelsaliaPayActivity.buildSignQueryJson(this.activity)));
      InputStream is = HttpUtil.request(Constants.mobilePayUrl, params, "utf-8");
      if (is != null)
      {
        // Assigned before message 1 so the handler reads the new result, not a stale one.
        this.activity.queryResult = OrderXmlParser.parseSignResponse(is);
        this.activity.handler.sendEmptyMessage(1);
        return;
      }
      this.activity.handler.sendEmptyMessage(0);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any thrown exception is reported as 0, the same as a missing stream.
      this.activity.handler.sendEmptyMessage(0);
    }
  }
}
