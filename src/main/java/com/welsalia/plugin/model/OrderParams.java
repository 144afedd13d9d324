/*
 * Holds a merchant's order parameters, with each setter storing its value under the wire name in
 * one map. The map is a TreeMap, so getParamMap iterates keys in ascending order, the order a
 * signature string needs. E.g. extra_return_param comes before merchant_code.
 */
package com.welsalia.plugin.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * 商户下单参数；getParamMap按参数名排序，用于生成签名
 */
public class OrderParams {
	/**
	 * Keys sort by String.compareTo; '_' sorts before lowercase letters, so order_amount, order_no
	 * and order_time come in that order, as do product_name and product_num.
	 */
	private final Map<String, String> paramMap = new TreeMap<String, String>();

	public Map<String, String> getParamMap() {
		// Returns the live map, so changes made through it affect later getters and the signing
		// order.
		return paramMap;
	}

	public void setMerchantCode(String merchantCode) {
		paramMap.put("merchant_code", merchantCode);
	}

	public String getMerchantCode() {
		return paramMap.get("merchant_code");
	}

	public void setNotifyUrl(String notifyUrl) {
		paramMap.put("notify_url", notifyUrl);
	}

	public String getNotifyUrl() {
		return paramMap.get("notify_url");
	}

	public void setInterfaceVersion(String interfaceVersion) {
		paramMap.put("interface_version", interfaceVersion);
	}

	public String getInterfaceVersion() {
		return paramMap.get("interface_version");
	}

	public void setOrderNo(String orderNo) {
		paramMap.put("order_no", orderNo);
	}

	public String getOrderNo() {
		return paramMap.get("order_no");
	}

	public void setOrderTime(String orderTime) {
		paramMap.put("order_time", orderTime);
	}

	public String getOrderTime() {
		return paramMap.get("order_time");
	}

	public void setOrderAmount(String orderAmount) {
		paramMap.put("order_amount", orderAmount);
	}

	public String getOrderAmount() {
		return paramMap.get("order_amount");
	}

	public void setProductName(String productName) {
		paramMap.put("product_name", productName);
	}

	public String getProductName() {
		return paramMap.get("product_name");
	}

	public void setRedoFlag(String redoFlag) {
		// Each setter overwrites any earlier value. A null value is still stored, since TreeMap
		// allows null values, so its key still appears during iteration.
		paramMap.put("redo_flag", redoFlag);
	}

	public String getRedoFlag() {
		return paramMap.get("redo_flag");
	}

	public void setProductCode(String productCode) {
		paramMap.put("product_code", productCode);
	}

	public String getProductCode() {
		return paramMap.get("product_code");
	}

	public void setProductNum(String productNum) {
		paramMap.put("product_num", productNum);
	}

	public String getProductNum() {
		return paramMap.get("product_num");
	}

	public void setProductDesc(String productDesc) {
		paramMap.put("product_desc", productDesc);
	}

	public String getProductDesc() {
		return paramMap.get("product_desc");
	}

	public void setExtraReturnParam(String extraReturnParam) {
		paramMap.put("extra_return_param", extraReturnParam);
	}

	public String getExtraReturnParam() {
		return paramMap.get("extra_return_param");
	}
}
