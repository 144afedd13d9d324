/*
 * Test screen standing in for a merchant result page. It takes the XML string from the "xml"
 * extra, cuts out the text between the trade_status tags and shows it in a large TextView.
 */
package com.welsalia.plugin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 模拟商户的支付结果页面：显示支付插件返回报文中的交易状态
 */
public class TestMerchantPayResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String xml = getIntent().getStringExtra("xml");
		String tradeStatus = "";
		// If the extra is missing or has no opening tag, the status shown is empty.
		if (xml != null && xml.contains("<trade_status>")) {
			tradeStatus = xml.substring(xml.indexOf("<trade_status>") + "<trade_status>".length(),
					xml.indexOf("</trade_status>"));
		}
		TextView view = new TextView(this);
		view.setTextSize(22F);
		view.setText("支付结果：" + tradeStatus);
		setContentView(view);
	}
}
