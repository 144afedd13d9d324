/*
 * Gateway reply for the supported-bank list: top-level fields via GatewayResult, plus the
 * BankCards parsed from its bank elements.
 */
package com.welsalia.plugin.model;

import java.util.List;
import java.util.Map;

/** 支持银行列表应答（mobile_pay_getgateway_channels） */
public class BankListResult extends GatewayResult {
	private final List<BankCard> bankList;

	public BankListResult(Map<String, String> fields, List<BankCard> bankList) {
		super(fields);
		this.bankList = bankList;
	}

	public List getBankList() {
		return bankList;
	}
}
