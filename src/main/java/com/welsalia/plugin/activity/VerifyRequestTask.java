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

  VerifyRequestTask(WelsaliaPayActivity paramWelsaliaPayActivity)
  {
    this.activity = paramWelsaliaPayActivity;
  }

  public final void run()
  {
    try
    {
      HashMap localHashMap = new HashMap();
      localHashMap.put("service_type", "mobile_pay_verify");
      localHashMap.put("interface_version", "V3.0");
      if (this.activity.hasBankCard)
        localHashMap.put("signature", this.activity.rsaEncrypt(this.activity.buildBoundCardVerifyParams()));
      else
        localHashMap.put("signature", this.activity.rsaEncrypt(this.activity.buildNewCardVerifyParams()));
      InputStream localInputStream = HttpUtil.request(Constants.mobilePayUrl, localHashMap, "utf-8");
      if (localInputStream != null)
      {
        this.activity.bindResult = OrderXmlParser.parseVerifyResponse(localInputStream);
        this.activity.handler.sendEmptyMessage(1000);
        return;
      }
      this.activity.handler.sendEmptyMessage(10001);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      this.activity.handler.sendEmptyMessage(10001);
    }
  }
}
