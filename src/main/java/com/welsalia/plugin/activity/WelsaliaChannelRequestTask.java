/*
 * Network job for the channel screen that builds form parameters from activity.order, posts them
 * to Constants.mobilePayUrl and reports back through activity.handler. On success it stores the
 * parsed reply in activity.response and sends message 1. A null stream or any exception sends
 * message 0. The response field is shared with WelsaliaChannelHandler and is written before the
 * message is sent.
 */
package com.welsalia.plugin.activity;

import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.HttpUtil;
import com.welsalia.plugin.constants.OrderXmlParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final class WelsaliaChannelRequestTask implements
Runnable{
	final WelsaliaChannelActivity activity;

WelsaliaChannelRequestTask(WelsaliaChannelActivity activity) {
	this.activity = activity;
}

@Override
public void run() {
	InputStream is;
	try {
		Map<String, String> params = new HashMap<String, String>();
		params.put("service_type", Constants.mobilePayKey);
		// The signature is the RSA-encrypted order JSON from buildOrderJson; the always-present
		// fields around it are sent as plain values.
		params.put("signature", activity.rsaEncrypt(WelsaliaChannelActivity.buildOrderJson(activity)));
		params.put("notify_url", activity.order.getNotifyUrl());
		params.put("order_no", activity.order.getOrderNo());
		params.put("order_time", activity.order.getOrderTime());
		
		params.put("product_name", activity.order.getProductName());
		
		// 空值或"null"的可选参数不提交
		String redoFlag = activity.order.getRedoFlag();
		// A redoFlag of "" or "null" leaves the redo_flag key out of the map instead of sending a
		// blank; the five checks below apply the same test to their own fields.
		boolean redoFlagEmpty = redoFlag == null || redoFlag.length() == 0 || redoFlag.equals("null");
		if (!redoFlagEmpty) {
			params.put("redo_flag", redoFlag);
			
		}
		
		String productCode = activity.order.getProductCode();
		boolean productCodeEmpty = productCode == null || productCode.length() == 0 || productCode.equals("null");
		if (!productCodeEmpty) {
			params.put("product_code", productCode);
		}
		
		String productNum = activity.order.getProductNum();
		boolean productNumEmpty = productNum == null || productNum.length() == 0 || productNum.equals("null");
		if (!productNumEmpty) {
			params.put("product_num", productNum);
		}
		
		String productDesc = activity.order.getProductDesc();
		boolean productDescEmpty = productDesc == null || productDesc.length() == 0 || productDesc.equals("null");
		if (!productDescEmpty) {
			params.put("product_desc", productDesc);
		}
		
		String merchantExtraRe = activity.order.getExtraReturnParam();
		boolean extraReturnEmpty = merchantExtraRe == null || merchantExtraRe.length() == 0 || merchantExtraRe.equals("null");
		if (!extraReturnEmpty) {
			params.put("extra_return_param", merchantExtraRe);
		}
		
		String extendParam = activity.order.getExtendParam();
		boolean extendParamEmpty = extendParam == null || extendParam.length() == 0 || extendParam.equals("null");
		if (!extendParamEmpty) {
			params.put("extend_param", extendParam);
		}
		
		is = HttpUtil.request(Constants.mobilePayUrl, params, "utf-8");
		if (is != null) {
			// Parsed before the message is sent, so handleChannelResponse finds response already
			// set when message 1 arrives.
			activity.response = OrderXmlParser.parseChannelResponse(is);
			activity.handler.sendEmptyMessage(1);
		}else {
			activity.handler.sendEmptyMessage(0);
		}
	} catch (Exception e) {
		e.printStackTrace();
		// Any failure, including a parse error after a good connection, ends in message 0 and its
		// failure text.
		activity.handler.sendEmptyMessage(0);
	}
}
}
