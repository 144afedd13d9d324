package com.welsalia.plugin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows show the entries of bankNames, which is stored as given. It must hold Strings, because
 * getView casts each entry.
 */
public final class BankNameAdapter extends BaseAdapter {

	private TextView					itemText;
	private Context				context	= null;
	private List bankNames;

	/**
	 * Leaves bankNames and context null.
	 */
	public BankNameAdapter() {
		super();
	}

	public BankNameAdapter(List bankNameList, Context con) {
		super();
		bankNames = bankNameList;
		context = con;
	}

	public final int getCount() {
		return bankNames.size();
	}

	public final Object getItem(int position) {
		return bankNames.get(position);
	}

	public final long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	 * Recycled rows are cleared first, so a null name shows blank instead of the previous row's
	 * text.
	 */
	public final View getView(int location, View view, ViewGroup parent) {
		View v = view;
		ViewHolder holder = null;
		String bankname = null;

		if (v == null) {
			holder = new ViewHolder();
			itemText = new TextView(context);
			itemText.setGravity(Gravity.LEFT); // 位于左

			itemText.setTextSize(18);
			itemText.setPadding(10, 10, 0, 10);
			itemText.setTextColor(Color.parseColor("#ff50494a"));
			itemText.setId(100002);

			v = itemText;
			holder.setTextView(itemText);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
			holder.getTextView().setText("");
		}

		bankname = (String) bankNames.get(location);
		if (bankname != null) {
			holder.getTextView().setText(bankname);
		}

		return v;
	}

	final class ViewHolder {
		private TextView	textView	= null;

		public final TextView getTextView() {
			return textView;
		}

		public final void setTextView(TextView textView) {
			this.textView = textView;
		}
	}

}
