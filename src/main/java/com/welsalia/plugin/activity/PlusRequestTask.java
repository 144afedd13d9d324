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

  PlusRequestTask(WelsaliaPayActivity paramWelsaliaPayActivity)
  {
    this.activity = paramWelsaliaPayActivity;
  }

  public final void run()
  {
    try
    {
      HashMap localHashMap = new HashMap();
      localHashMap.put("service_type", "mobile_pay_plus");
      localHashMap.put("interface_version", "V3.0");
      if (this.activity.hasBankCard)
        localHashMap.put("signature", this.activity.rsaEncrypt(this.activity.buildBoundCardPlusParams()));
      else if ((!this.activity.hasBankCard) && (this.activity.selectedCardType.equals("信用卡")))
        localHashMap.put("signature", this.activity.rsaEncrypt(this.activity.buildCreditCardPlusParams()));
      else
        localHashMap.put("signature", this.activity.rsaEncrypt(this.activity.buildOtherCardPlusParams()));
      InputStream localInputStream = HttpUtil.request(Constants.mobilePayUrl, localHashMap, "utf-8");
      if (localInputStream != null)
      {
        this.activity.smsResult = OrderXmlParser.parsePlusResponse(localInputStream);
        this.activity.handler.sendEmptyMessage(100);
        return;
      }
      this.activity.handler.sendEmptyMessage(101);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      this.activity.handler.sendEmptyMessage(101);
    }
  }
}
