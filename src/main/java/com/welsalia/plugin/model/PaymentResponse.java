/*
 * Reply from the payment channel call: the common gateway fields plus success flag, gateway id,
 * tn, order key and merchant name, each read from the parsed tags and null when absent.
 */
package com.welsalia.plugin.model;

import java.util.Map;

/** 支付渠道应答（mobile_pay） */
public class PaymentResponse extends GatewayResult {
	public PaymentResponse(Map<String, String> fields) {
		super(fields);
	}

	public String getIsSuccess() {
		return fields.get("is_success");
	}

	public String getGatewayId() {
		return fields.get("gateway_id");
	}

	public String getTn() {
		return fields.get("tn");
	}

	public String getOrderKey() {
		return fields.get("order_key");
	}

	public String getMerchantName() {
		return fields.get("merchant_name");
	}
}
