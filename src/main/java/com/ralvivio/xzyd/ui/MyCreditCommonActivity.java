/*
 * Shows a tappable list of option strings, closing when the user touches outside it. The integer
 * "state" extra picks which string array fills the list. State 1 chooses between two amount arrays
 * by the "isFirstApply" flag. State 2 reads an amount out of the "money" extra and chooses a term
 * array by its range. States 3 to 6 each map to one fixed array.
 */
package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.adapter.MyCreditCommonAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class MyCreditCommonActivity extends BaseActivity {

	private ListView lv_datas;
	private String[] datas;
	private MyCreditCommonAdapter adapter;
	private int state;
	private boolean isFirstApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_credit_common);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		
		setFinishOnTouchOutside(true);
		lv_datas = (ListView) findViewById(R.id.lv_datas);

		// Defaults to 0 when the extra is absent, and 0 matches none of the branches below.
		state = getIntent().getIntExtra("state", 0);
		String money = getIntent().getStringExtra("money");
		isFirstApply = getIntent().getBooleanExtra("isFirstApply", false);
		// 申请额度的类型
		if (state == 1) {
			if (isFirstApply) {
				datas = getResources().getStringArray(R.array.moneys_arrays1);
			} else {
				datas = getResources().getStringArray(R.array.moneys_arrays2);
			}
		} else if (state == 2) {
			// Keeps the text after the first tab up to "元". For example, "X\t3000元" gives "3000",
			// which is within 1000–3000, so the four-term array is used. With no tab, indexOf
			// returns -1, so the cut starts at index 0. Non-digit text makes Integer.valueOf throw
			// NumberFormatException.
			money = money.substring(money.indexOf("\t") + 1,
					money.indexOf("元"));
			// The ranges leave gaps: 3001–3499 and 5001–5499 match no branch.
			if (Integer.valueOf(money) >= 1000 && Integer.valueOf(money) <= 3000) {
				datas = getResources().getStringArray(R.array.time_arrays_four);
			} else if (Integer.valueOf(money) >= 3500 && Integer.valueOf(money) <= 5000) {
				datas = getResources().getStringArray(R.array.time_arrays_six);
			} else if (Integer.valueOf(money) >= 5500 && Integer.valueOf(money) <= 10000) {
				datas = getResources().getStringArray(R.array.time_arrays_twelve);
			}
		} else if (state == 3) {
			datas = getResources().getStringArray(R.array.do_arrays);
		} else if (state == 4) {
			datas = getResources().getStringArray(R.array.method_arrays);
		} else if (state == 5) {
			datas = getResources().getStringArray(R.array.education_arrays);
		} else if (state == 6) {
			datas = getResources().getStringArray(R.array.grade_arrays);
		}
		// Whatever array was chosen above, or none, goes straight to the adapter that backs the
		// list.
		adapter = new MyCreditCommonAdapter(this, datas);
		lv_datas.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
