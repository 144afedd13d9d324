/*
 * Read-only view of the merchant request, keyed by the XML tag names that OrderXmlParser collects;
 * each getter returns null when its tag is absent, and OrderValidator checks all of these fields
 * except extend_param.
 */
package com.welsalia.plugin.model;

import java.util.Map;

/**
 * 商家订单：商家请求报文（welsalia/request）中的字段
 */
public class OrderMessage {
	/**
	 * The map is kept as given, so later changes to it show through the getters.
	 */
	private final Map<String, String> fields;

	public OrderMessage(Map<String, String> fields) {
		this.fields = fields;
	}

	public String getMerchantCode() {
		return fields.get("merchant_code");
	}

	public String getNotifyUrl() {
		return fields.get("notify_url");
	}

	public String getInterfaceVersion() {
		return fields.get("interface_version");
	}

	public String getSignType() {
		return fields.get("sign_type");
	}

	public String getSign() {
		return fields.get("sign");
	}

	public String getOrderNo() {
		return fields.get("order_no");
	}

	public String getOrderTime() {
		return fields.get("order_time");
	}

	public String getOrderAmount() {
		return fields.get("order_amount");
	}

	public String getProductName() {
		return fields.get("product_name");
	}

	public String getRedoFlag() {
		return fields.get("redo_flag");
	}

	public String getProductCode() {
		return fields.get("product_code");
	}

	public String getProductNum() {
		return fields.get("product_num");
	}

	public String getProductDesc() {
		return fields.get("product_desc");
	}

	public String getExtraReturnParam() {
		return fields.get("extra_return_param");
	}

	public String getExtendParam() {
		return fields.get("extend_param");
	}
}
