/*
 * Returns text colored from start up to but not including end; for example, start 2 and end 5
 * color characters 2, 3 and 4.
 */
package com.ralvivio.xzyd.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 给文字的一段设置颜色
 * */
public class SetFontColorAndBound {

	public static CharSequence setFontColor(int color, String text, int start, int end) {
		SpannableString s = new SpannableString(text);
		s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
}
