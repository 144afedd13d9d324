/*
 * Focus listener that checks a card-number field when the field loses focus and toasts the
 * caller's message; empty input is not flagged.
 */
package com.ralvivio.xzyd.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * 离开银行卡号输入框时检查卡号位数(15-25位)
 * */
public class MyOnFocuseChangedListener implements View.OnFocusChangeListener {
	private Context context;
	private EditText editText;
	private String msg;

	public MyOnFocuseChangedListener(Context context, EditText editText, String msg) {
		this.context = context;
		this.editText = editText;
		this.msg = msg;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String cardNo = editText.getText().toString().trim();
		// Counts only characters after trimming: 14 warns, 15 through 25 pass, 26 warns; digits
		// are not checked.
		if (!hasFocus && !TextUtils.isEmpty(cardNo) && (cardNo.length() < 15 || cardNo.length() > 25)) {
			ShowToastUtils.showShortMsg(context, msg);
		}
	}
}
