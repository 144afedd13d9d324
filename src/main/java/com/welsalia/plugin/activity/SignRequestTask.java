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

  SignRequestTask(WelsaliaPayActivity paramWelsaliaPayActivity)
  {
    this.activity = paramWelsaliaPayActivity;
  }

  public final void run()
  {
    try
    {
      HashMap localHashMap = new HashMap();
      localHashMap.put("service_type", "mobile_pay_getSign");
      localHashMap.put("interface_version", "V3.0");
      localHashMap.put("signature", this.activity.rsaEncrypt(this.activity.buildSignParams()));
      InputStream localInputStream = HttpUtil.request(Constants.mobilePayUrl, localHashMap, "utf-8");
      if (localInputStream != null)
      {
        this.activity.queryResult = OrderXmlParser.parseSignResponse(localInputStream);
        this.activity.handler.sendEmptyMessage(1);
        return;
      }
      this.activity.handler.sendEmptyMessage(0);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      this.activity.handler.sendEmptyMessage(0);
    }
  }
}
