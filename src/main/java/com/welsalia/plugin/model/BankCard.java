/*
 * Serializable view over one card or bank element's tag-to-text map, with getters for the known
 * tags; a missing tag reads as null.
 */
package com.welsalia.plugin.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 银行卡：已绑定的卡（card），或支持的银行及卡种（bank）；cardType "1"为信用卡，"0"为借记卡
 */
public class BankCard implements Serializable {
	private final Map<String, String> fields;

	public BankCard(Map<String, String> fields) {
		this.fields = fields;
	}

	public String getBankCode() {
		return fields.get("bank_code");
	}

	public String getBankName() {
		return fields.get("bank_name");
	}

	public String getCardNumber() {
		return fields.get("card_no");
	}

	public String getCardType() {
		return fields.get("card_type");
	}

	public String getBindId() {
		return fields.get("bind_id");
	}

	public String getChannelId() {
		return fields.get("channel_id");
	}

	public String getCardTail() {
		String cardNumber = getCardNumber();
		// Keeps the last four digits, or the whole number if it is shorter; e.g. "6222001234"
		// gives "(尾号1234)".
		return "(尾号" + cardNumber.substring(Math.max(0, cardNumber.length() - 4)) + ")";
	}
}
