/*
 * Reply to the payment verification call: the common gateway fields plus merchant name, order
 * number, trade number, amount and date, each null when its tag is absent.
 */
package com.welsalia.plugin.model;

import java.util.Map;

/** 支付应答（mobile_pay_verify） */
public class PayResult extends GatewayResult {
	public PayResult(Map<String, String> fields) {
		super(fields);
	}

	public String getMerchantName() {
		return fields.get("merchant_name");
	}

	public String getOrderNo() {
		return fields.get("order_no");
	}

	public String getTradeNo() {
		return fields.get("trade_no");
	}

	public String getOrderAmount() {
		return fields.get("order_amount");
	}

	public String getOrderDate() {
		return fields.get("order_date");
	}
}
