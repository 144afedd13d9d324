/*
 * Background task for the "mobile_pay_getcode" service, signed with rsaEncrypt of
 * buildResendSmsJson. A parsed reply is stored in activity.resendResult and announced with message
 * 102; a null stream or any exception sends 103.
 */
package com.welsalia.plugin.activity;

import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.HttpUtil;
import com.welsalia.plugin.constants.OrderXmlParser;

import java.io.InputStream;
import java.util.HashMap;

final class SmsCodeRequestTask
  implements Runnable
{
  final WelsaliaPayActivity activity;

  SmsCodeRequestTask(WelsaliaPayActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    try
    {
      HashMap params = new HashMap();
      params.put("service_type", "mobile_pay_getcode");
      params.put("interface_version", "V3.0");
      params.put("signature", this.activity.rsaEncrypt(WelsaliaPayActivity.buildResendSmsJson(this.activity)));
      InputStream is = HttpUtil.request(Constants.mobilePayUrl, params, "utf-8");
      if (is != null)
      {
        // Set before message 102 so the handler can read it as soon as the message arrives.
        this.activity.resendResult = OrderXmlParser.parseCodeResponse(is);
        this.activity.handler.sendEmptyMessage(102);
        return;
      }
      this.activity.handler.sendEmptyMessage(103);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Failures anywhere in the try block, including parsing, end as code 103.
      this.activity.handler.sendEmptyMessage(103);
    }
  }
}
