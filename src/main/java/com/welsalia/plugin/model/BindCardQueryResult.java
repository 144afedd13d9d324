/*
 * Reply to the bound-card query: top-level fields, plus the BankCard list built from its card
 * elements.
 */
package com.welsalia.plugin.model;

import java.util.List;
import java.util.Map;

/** 已绑定银行卡查询应答（mobile_pay_getSign） */
public class BindCardQueryResult extends GatewayResult {
	private final List<BankCard> cardList;

	public BindCardQueryResult(Map<String, String> fields, List<BankCard> cardList) {
		super(fields);
		this.cardList = cardList;
	}

	public List getCardList() {
		return cardList;
	}
}
