package com.ralvivio.xzyd.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.fragment.RefundNoFragment;
import com.ralvivio.xzyd.fragment.RefundYesFragment;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 一笔借款的还款明细：未还、已还两个标签
 */
public class RefundDetailActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Each fragment is created once and reused; switching tabs swaps the same instances into
	 * fragment_container.
	 */
	private ImageView back, client;
	private TextView title;
	private RadioGroup rg_refund;
	private RefundNoFragment refundNoFragment;
	private RefundYesFragment refundYesFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_detail);
		initView();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.back_text).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("还款明细");
		rg_refund = (RadioGroup) findViewById(R.id.rg_refund);

		refundNoFragment = new RefundNoFragment();
		refundYesFragment = new RefundYesFragment();
		// The unpaid list is shown first, before any tab change.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, refundNoFragment).commit();

		back.setOnClickListener(this);
		client.setOnClickListener(this);
		rg_refund.setOnCheckedChangeListener(this);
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

	// 借款Id
	public String getLoadId() {
		// This is null when the starting intent carries no loadId.
		return getIntent().getStringExtra("loadId");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_no:
			// replace removes whatever fragment is in the container, so only one list is attached
			// at a time.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, refundNoFragment).commit();
			break;
		case R.id.rb_yes:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, refundYesFragment).commit();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.client:
			StartChatToClient.startChat(this);
			break;
		}
	}
}
