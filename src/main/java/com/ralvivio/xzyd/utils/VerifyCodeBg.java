/*
 * Countdown timer that locks a verification-code button. Each tick disables it and shows the
 * remaining seconds; onFinish re-enables it and restores the text captured in the constructor.
 */
package com.ralvivio.xzyd.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.ralvivio.xzyd.R;

/**
 * 获取验证码按钮的倒计时，结束后可再次点击
 * */
public class VerifyCodeBg extends CountDownTimer {
	private Button button;
	private CharSequence text;

	public VerifyCodeBg(long millisInFuture, long countDownInterval, Context context, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		// Captured before the countdown changes the label, so onFinish can put it back.
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.recode_btn_bg);
		// Integer division floors the seconds, e.g. 59 500 ms remaining shows 59.
		button.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setBackgroundResource(R.drawable.code_btn_bg);
		button.setText(text);
	}
}
