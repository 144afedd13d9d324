/*
 * Builds a list header by inflating the same four-column row layout the record rows use and
 * filling its four text views with the given titles, left to right.
 */
package com.ralvivio.xzyd.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvivio.xzyd.R;

/**
 * 记录列表的表头：四列，与记录行同一布局
 * */
public class TableCommon {

	public static View getListViewHeader(Context context, String one, String two, String three, String four) {
		// Inflated with a null parent, so the caller must attach it (e.g. as a list header), and
		// the root's layout_ attributes from the XML are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.withdraw_charge_common, null);
		((TextView) view.findViewById(R.id.money)).setText(one);
		((TextView) view.findViewById(R.id.bank_date)).setText(two);
		((TextView) view.findViewById(R.id.withdraw_date_status)).setText(three);
		((TextView) view.findViewById(R.id.status_operation)).setText(four);
		return view;
	}
}
