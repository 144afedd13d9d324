/*
 * Item-click handler whose behaviour depends on which constructor built it, since only one
 * activity field is set. Built with the bank list activity, it maps the clicked row to a supported
 * bank of the visible card type and returns it as result code 1. Built with the pay activity, it
 * makes the clicked bound card the payment card, updates the two labels and closes the popup.
 */
package com.welsalia.plugin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welsalia.plugin.model.BankCard;

/**
 * 银行列表的选择：支持银行列表中选中的银行返回支付页面；已绑定银行卡弹出框中选中的卡成为支付卡
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	BankCardListActivity bankListActivity;
	WelsaliaPayActivity payActivity;

	ItemClickListener(BankCardListActivity activity) {
		this.bankListActivity = activity;
	}

	ItemClickListener(WelsaliaPayActivity activity) {
		this.payActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (bankListActivity != null) {
			// 列表只显示当前tab的卡种，取该卡种的第position家银行
			String type = bankListActivity.creditIndicator.getVisibility() == View.VISIBLE ? "1" : "0";
			for (BankCard card : bankListActivity.bankCards) {
				// position counts down only on cards of the current type, because && skips the
				// decrement for other types. E.g. position 1, types 0,1,0 on the debit tab: the
				// first card drops position to 0, the second is skipped, and the third matches.
				if (card.getCardType().equals(type) && position-- == 0) {
					String cardType = type.equals("1") ? "信用卡" : "储蓄卡";
					Intent intent = new Intent();
					intent.putExtra("nameType", card.getBankName() + cardType);
					intent.putExtra("cardType", cardType);
					intent.putExtra("bankCode", card.getBankCode());
					intent.putExtra("channelId", card.getChannelId());
					bankListActivity.bankCard = card;
					// The caller reads the bank name plus type label, the type label, the bank
					// code and the channel id from these extras.
					bankListActivity.setResult(1, intent);
					bankListActivity.finish();
					return;
				}
			}
		} else {
			WelsaliaPayActivity activity = payActivity;
			// position indexes bankCardList directly, so the popup's list must show cards in that
			// same order.
			activity.selectedBankCard = (BankCard) activity.bankCardList.get(position);
			activity.bankCode = activity.selectedBankCard.getBankCode();
			activity.cardNo = activity.selectedBankCard.getCardNumber();
			activity.bindId = activity.selectedBankCard.getBindId();
			// Card type "1" shows as credit; any other value shows as debit.
			activity.cardType = activity.selectedBankCard.getCardType().equals("1") ? "信用卡" : "借记卡";
			activity.bankTypeLabel.setText(activity.selectedBankCard.getBankName() + activity.cardType);
			activity.bankTypeValue.setText(activity.selectedBankCard.getCardNumber());
			activity.bankPopup.dismiss();
		}
	}
}
