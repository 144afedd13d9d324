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

  SmsCodeRequestTask(WelsaliaPayActivity paramWelsaliaPayActivity)
  {
    this.activity = paramWelsaliaPayActivity;
  }

  public final void run()
  {
    try
    {
      HashMap localHashMap = new HashMap();
      localHashMap.put("service_type", "mobile_pay_getcode");
      localHashMap.put("interface_version", "V3.0");
      localHashMap.put("signature", this.activity.rsaEncrypt(this.activity.buildCodeParams()));
      InputStream localInputStream = HttpUtil.request(Constants.mobilePayUrl, localHashMap, "utf-8");
      if (localInputStream != null)
      {
        this.activity.verifyResult = OrderXmlParser.parseCodeResponse(localInputStream);
        this.activity.handler.sendEmptyMessage(102);
        return;
      }
      this.activity.handler.sendEmptyMessage(103);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      this.activity.handler.sendEmptyMessage(103);
    }
  }
}
