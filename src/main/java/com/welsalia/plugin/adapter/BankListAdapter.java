/*
 * Adapter for the bound-card popup that renders each BankCard as one text line: bank name, last
 * four digits of the card number, and credit or debit by card type. Items are the cards
 * themselves, and item ids are their positions.
 */
package com.welsalia.plugin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsalia.plugin.model.BankCard;

import java.util.List;

/**
 * 已绑定银行卡弹出框的列表
 */
public final class BankListAdapter extends BaseAdapter {

	private Context context;
	private List bankCards;

	public BankListAdapter(List bankCardList, Context con) {
		super();
		bankCards = bankCardList;
		context = con;
	}

	public final int getCount() {
		return bankCards.size();
	}

	public final Object getItem(int position) {
		return bankCards.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int location, View view, ViewGroup parent) {
		// This adapter creates only TextViews, so recycled views can be cast and reused; styling
		// is applied only when a view is first created.
		TextView itemText = (TextView) view;
		if (itemText == null) {
			itemText = new TextView(context);
			itemText.setGravity(Gravity.LEFT);
			itemText.setTextSize(18);
			itemText.setPadding(10, 10, 0, 10);
			itemText.setTextColor(Color.parseColor("#ff50494a"));
		}
		BankCard card = (BankCard) bankCards.get(location);
		itemText.setText(card.getBankName() + card.getCardTail() + "     |    "
				+ (card.getCardType().equals("1") ? "信用卡" : "借记卡"));
		return itemText;
	}
}
