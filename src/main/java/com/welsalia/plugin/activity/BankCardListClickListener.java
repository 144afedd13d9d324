/*
 * Click handler for the bank card list screen that dispatches on the view id. Two tab ids restyle
 * the tabs and rebuild activity.bankNames from activity.bankCards, filtered by card type; id
 * 200001 closes the screen. After each rebuild the activity's adapter is notified so the list
 * redraws.
 */
package com.welsalia.plugin.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

final class BankCardListClickListener implements
View.OnClickListener{
	final BankCardListActivity activity;

BankCardListClickListener(BankCardListActivity activity) {
	this.activity = activity;
}

@Override
public void onClick(View v) {
	
	switch (v.getId()) {
	
	case 100002://信用卡tab键
		// Records in the bankList preferences that the credit tab was chosen; commit writes
		// synchronously before the list is rebuilt.
		SharedPreferences sp = activity.getSharedPreferences("bankList", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("isCardSwitch", "1");
		editor.commit();
		activity.listView.setVisibility(View.VISIBLE);
		activity.creditTab.setTextColor(Color.parseColor("#4EC7F3"));
		activity.creditIndicator.setVisibility(View.VISIBLE);
		activity.savingsTab.setTextColor(Color.parseColor("#ff50494a"));
		activity.savingsIndicator.setVisibility(View.INVISIBLE);
		
		// Cleared first so no names from the other tab remain; with cards typed "1", "0", "1" this
		// tab ends with two names, in bankCards order.
		activity.bankNames.clear();
		if (activity.bankCards.size() > 0) {
			for (int i = 0; i < activity.bankCards.size(); i++) {
				if (activity.bankCards.get(i).getCardType().equals("1")) {
					activity.bankNames.add(activity.bankCards.get(i).getBankName());
				}
			}
		}
		activity.adapter.notifyDataSetChanged();
		break;
		
	case 100003: //储蓄卡tab键
		SharedPreferences sp2 = activity.getSharedPreferences("bankList", Context.MODE_WORLD_READABLE);
		sp2.getString("isCardSwitch", "");
		activity.listView.setVisibility(View.VISIBLE);
		
		activity.creditTab.setTextColor(Color.parseColor("#ff50494a"));
		activity.creditIndicator.setVisibility(View.INVISIBLE);
		activity.savingsTab.setTextColor(Color.parseColor("#4EC7F3"));
		activity.savingsIndicator.setVisibility(View.VISIBLE);
		
		activity.bankNames.clear();
		if (activity.bankCards.size() > 0) {
			for (int i = 0; i < activity.bankCards.size(); i++) {
				// The savings tab keeps only cards of type "0", the counterpart of the credit
				// tab's "1"; a card of any other type appears on neither tab.
				if (activity.bankCards.get(i).getCardType().equals("0")) {
					activity.bankNames.add(activity.bankCards.get(i).getBankName());
				}
			}
		}
		activity.adapter.notifyDataSetChanged();
		break;
	case 200001:
		activity.finish();
		break;
		
	default:
		break;
	}
}

}
