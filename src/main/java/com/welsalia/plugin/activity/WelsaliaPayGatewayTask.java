/*
 * Network job that asks the pay server for the gateway channel list, signed with the RSA-encrypted
 * JSON from buildBankListJson alongside fixed service and version fields. The parsed list is
 * stored in activity.bankListResult before message 10002 is sent. A null stream or any exception
 * sends 10003, which WelsaliaPayHandler treats as a closing failure.
 */
package com.welsalia.plugin.activity;

import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.HttpUtil;
import com.welsalia.plugin.constants.OrderXmlParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final class WelsaliaPayGatewayTask implements
Runnable{
	final WelsaliaPayActivity activity;

WelsaliaPayGatewayTask(WelsaliaPayActivity activity) {
this.activity = activity;
}

@Override
public void run() {
	InputStream is;
	
	try {
		Map<String, String> params = new HashMap<String, String>();
		params.put("service_type", "mobile_pay_getgateway_channels");
		params.put("interface_version", "V3.0");
		params.put("signature", activity.rsaEncrypt(WelsaliaPayActivity.buildBankListJson(activity)));
		is = HttpUtil.request(Constants.mobilePayUrl, params, "utf-8");
		if (is != null) {
			activity.bankListResult = OrderXmlParser.parseGatewayChannels(is);
			activity.handler.sendEmptyMessage(10002);
		}else {
			activity.handler.sendEmptyMessage(10003);
		}
	} catch (Exception e) {
		e.printStackTrace();
		activity.handler.sendEmptyMessage(10003);
	}
}
}
