/*
 * Wraps the reply to sending an SMS verification code, passing its fields to GatewayResult and
 * reading order_no, order_id and mobile_num from them.
 */
package com.welsalia.plugin.model;

import java.util.Map;

/** 发送短信验证码应答（mobile_pay_plus） */
public class SmsSendResult extends GatewayResult {
	public SmsSendResult(Map<String, String> fields) {
		super(fields);
	}

	public String getOrderNo() {
		return fields.get("order_no");
	}

	public String getOrderId() {
		return fields.get("order_id");
	}

	public String getMobileNumber() {
		return fields.get("mobile_num");
	}
}
