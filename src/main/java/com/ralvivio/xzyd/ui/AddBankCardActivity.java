/*
 * Collects a cardholder name, card number, bank and account-opening province and city, validates
 * them, and submits them on a background thread that posts the encrypted server reply to a
 * main-thread handler. The bank and the region are chosen in bottom popups built by getViewTip;
 * picker listeners write into selectBank, selectProvinces and selectCity, and the popup confirm
 * buttons copy those fields into the labels. On a successful reply the activity returns result
 * code 1 with the card number and bank as extras, then finishes. Every click, including the popup
 * confirm buttons, goes through the one onClick switch.
 */
package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.Province;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.MyOnFocuseChangedListener;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.utils.XMLPullGetData;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.ralvivio.xzyd.widget.PickerView;
import com.ralvivio.xzyd.widget.PickerView.onSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity {
	private ImageView back, client;
	private TextView title, belong_bank, belong_address;
	private ClearEditText username, bank_no;
	/**
	 * User record from UserInfo: "id" and "identification" are sent with the request, and the
	 * encrypted "trueName" pre-fills the name field.
	 */
	private Map<String, String> map;
	private PickerView province, city;
	/**
	 * Holds whichever popup was opened last; both confirm buttons dismiss this one.
	 */
	private PopupWindow pw;
	private Button btn_add_card;
	/**
	 * provinces and cities are parallel lists, so cities.get(i) holds the city names of
	 * provinces.get(i); both are filled by getAddressData.
	 */
	private List<String> provinces = new ArrayList<String>();
	private List<List<String>> cities = new ArrayList<List<String>>();
	/**
	 * Current picker choices. They are preset to the first entries when a popup opens, so
	 * confirming without scrolling still yields a value.
	 */
	private String selectProvinces, selectCity, selectBank;
	private Dialog progressDialog;
	/**
	 * Runs on the main thread with the worker's raw reply in msg.obj. The reply is decrypted and
	 * then parsed as JSON with a "success" flag, plus "info" on success or "reason" on failure.
	 * Any exception, including one from a null reply, ends in a generic failure toast. The finally
	 * block closes the progress dialog in every case.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				String result = (String) msg.obj;
				JSONObject json = new JSONObject(
						DataEncryptDecrypt.decryptDoNet(result));
				boolean success = json.getBoolean("success");
				if (success) {
					ShowToastUtils.showShortMsg(AddBankCardActivity.this,
							json.getString("info"));
					Intent intent = new Intent(AddBankCardActivity.this,
							MyBankCardActivity.class);
					intent.putExtra("bankNo", bank_no.getText().toString()
							.trim());
					intent.putExtra("selectBank", selectBank);
					// Result code 1 with the card number and chosen bank gives the calling screen
					// the new card's details.
					setResult(1, intent);
					finish();
				} else {
					ShowToastUtils.showShortMsg(AddBankCardActivity.this,
							json.getString("reason"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowToastUtils.showShortMsg(AddBankCardActivity.this, "操作失败，请稍后再试");
			} finally {
				DialogUtil.closeRoundProcessDialog(progressDialog);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card);
		initView();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		map = UserInfo.getUserInfo(this);
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("添加新卡");
		belong_bank = (TextView) findViewById(R.id.belong_bank);
		belong_address = (TextView) findViewById(R.id.belong_address);
		username = (ClearEditText) findViewById(R.id.username);
		// The stored name is encrypted, so it is decrypted before display, and only when present;
		// the cursor is then moved to the end of the text.
		if (!TextUtils.isEmpty(map.get("trueName"))) {
			username.setText(DataEncryptDecrypt.decryptDoNet(map.get("trueName")));
			username.setSelection(username.getText().toString().trim().length());
		}
		bank_no = (ClearEditText) findViewById(R.id.bank_no);
		bank_no.setOnFocusChangeListener(new MyOnFocuseChangedListener(this,
				bank_no, "请输入正确的银行卡号"));
		btn_add_card = (Button) findViewById(R.id.btn_add_card);
		// The activity is the click listener for all of these views, and onClick dispatches by
		// view id.
		back.setOnClickListener(this);
		client.setOnClickListener(this);
		belong_bank.setOnClickListener(this);
		belong_address.setOnClickListener(this);
		btn_add_card.setOnClickListener(this);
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

	/**
	 * Reloads the provinces from the bundled province_data.xml asset on every call. Clearing the
	 * lists first stops repeated openings of the address popup from duplicating entries. The
	 * defaults become the first province and its first city, which match the initial picker
	 * positions in selectAddress. An IOException is only logged.
	 */
	private void getAddressData() {
		provinces.clear();
		cities.clear();
		try {
			InputStream input = getAssets().open("province_data.xml");
			List<Province> list = XMLPullGetData.pullXmlPares(input);
			for (Province p : list) {
				provinces.add(p.getProvince());
				cities.add(p.getCity());
			}
			selectProvinces = provinces.get(0);
			selectCity = cities.get(0).get(0);
		} catch (IOException e) {
			e.printStackTrace();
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
		case R.id.belong_bank:
			selectBank();
			break;
		case R.id.belong_address:
			selectAddress();
			break;
		case R.id.btn_add_card:
			addBankCard();
			break;
		// The confirm buttons live inside the popups; their clicks reach this switch because
		// selectBank and selectAddress register this activity as their listener.
		case R.id.confirm_address:
			// Province and city are joined with no separator, e.g. "安徽省" + "合肥市".
			belong_address.setText("开户地区：" + selectProvinces + selectCity);
			pw.dismiss();
			break;
		case R.id.confirm_bank:
			belong_bank.setText("所属银行：" + selectBank);
			pw.dismiss();
			break;
		}
	}

	/**
	 * All five values must be non-empty. The trimmed card number must then be 15 to 25 characters
	 * long: a 14-digit number is rejected and a 16-digit one passes. Only after these checks, and
	 * with a network connection, is the request sent.
	 */
	private void addBankCard() {
		if (TextUtils.isEmpty(username.getText().toString().trim())
				|| TextUtils.isEmpty(bank_no.getText().toString().trim())
				|| TextUtils.isEmpty(selectProvinces)
				|| TextUtils.isEmpty(selectCity)
				|| TextUtils.isEmpty(selectBank)) {
			ShowToastUtils.showShortMsg(this, "请填写完整信息");
			return;
		} else {
			if (bank_no.getText().toString().trim().length() < 15 || bank_no.getText().toString().trim().length() > 25) {
				ShowToastUtils.showShortMsg(this, "请输入正确的银行卡号");
				return;
			}
		}
		if (NetListener.isNetworkConnected(this)) {
			// The dialog stays open until the handler's finally block closes it after the worker
			// posts its reply.
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {
				public void run() {
					// The network call runs off the main thread. Every card field is encrypted
					// before it is sent, and the reply is handed to handler instead of touching
					// views here.
					Message msg = handler.obtainMessage();
					msg.obj = AppService.addBankCard(map.get("id"),
							map.get("identification"), DataEncryptDecrypt
							.encryptAsDoNet(bank_no.getText().toString()
									.trim()), DataEncryptDecrypt
							.encryptAsDoNet(selectBank),
							DataEncryptDecrypt
							.encryptAsDoNet(selectProvinces),
							DataEncryptDecrypt.encryptAsDoNet(selectCity));
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}

	/**
	 * Opens the bank popup, filled from the bank_arrays resource. selectBank is preset to the
	 * first bank to match the picker's initial position at index 0, so confirming without
	 * scrolling still picks a bank.
	 */
	private void selectBank() {
		View view = getViewTip(R.layout.select_bank);
		PickerView select_item = (PickerView) view
				.findViewById(R.id.select_item);
		TextView confirm_bank = (TextView) view.findViewById(R.id.confirm_bank);
		confirm_bank.setOnClickListener(this);
		String[] banks = getResources().getStringArray(R.array.bank_arrays);
		List<String> data = new ArrayList<String>();
		Collections.addAll(data, banks);
		select_item.setData(data);
		select_item.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				selectBank = text;
			}
		});
		select_item.setSelected(0);
		selectBank = banks[0];
	}

	/**
	 * Reloads the address data, then shows two linked pickers that start at the first province and
	 * its cities. Choosing a province swaps the city list through setShowCity before the province
	 * is recorded.
	 */
	private void selectAddress() {
		getAddressData();
		View view = getViewTip(R.layout.select_address);
		TextView confirm_address = (TextView) view
				.findViewById(R.id.confirm_address);
		confirm_address.setOnClickListener(this);
		province = (PickerView) view.findViewById(R.id.province);
		province.setData(provinces);
		province.setSelected(0);
		city = (PickerView) view.findViewById(R.id.city);
		city.setData(cities.get(0));
		city.setSelected(0);
		province.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				// setShowCity runs first, so selectCity is reset for the new province before the
				// province itself is stored.
				setShowCity(text);
				selectProvinces = text;
			}
		});
		city.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				selectCity = text;
			}
		});
	}

	/**
	 * Maps a province name to its index in cities through a fixed chain of comparisons, so this
	 * order must match the province order in province_data.xml; e.g. "福建省" loads cities.get(2).
	 * Each branch also presets selectCity to a fixed name, which is submitted if the user confirms
	 * without moving the city picker. A name that is not listed leaves the city picker and
	 * selectCity unchanged.
	 */
	private void setShowCity(String text) {
		if (text.equals("安徽省")) {
			city.setData(cities.get(0));
			selectCity = "合肥市";
		} else if (text.equals("北京市")) {
			city.setData(cities.get(1));
			selectCity = "门头沟区";
		} else if (text.equals("福建省")) {
			city.setData(cities.get(2));
			selectCity = "莆田市";
		} else if (text.equals("甘肃省")) {
			city.setData(cities.get(3));
			selectCity = "宁夏回族自治州";
		} else if (text.equals("广东省")) {
			city.setData(cities.get(4));
			selectCity = "清远市";
		} else if (text.equals("广西壮族自治区")) {
			city.setData(cities.get(5));
			selectCity = "贺州市";
		} else if (text.equals("贵州省")) {
			city.setData(cities.get(6));
			selectCity = "黔东南苗族侗族自治州";
		} else if (text.equals("海南省")) {
			city.setData(cities.get(7));
			selectCity = "白沙黎族自治县";
		} else if (text.equals("河北省")) {
			city.setData(cities.get(8));
			selectCity = "廊坊市";
		} else if (text.equals("河南省")) {
			city.setData(cities.get(9));
			selectCity = "濮阳市";
		} else if (text.equals("黑龙江省")) {
			city.setData(cities.get(10));
			selectCity = "佳木斯市";
		} else if (text.equals("湖北省")) {
			city.setData(cities.get(11));
			selectCity = "十堰市";
		} else if (text.equals("湖南省")) {
			city.setData(cities.get(12));
			selectCity = "湘潭市";
		} else if (text.equals("吉林省")) {
			city.setData(cities.get(13));
			selectCity = "辽源市";
		} else if (text.equals("江苏省")) {
			city.setData(cities.get(14));
			selectCity = "宿迁市";
		} else if (text.equals("江西省")) {
			city.setData(cities.get(15));
			selectCity = "南昌市";
		} else if (text.equals("辽宁省")) {
			city.setData(cities.get(16));
			selectCity = "葫芦岛市";
		} else if (text.equals("内蒙古自治区")) {
			city.setData(cities.get(17));
			selectCity = "呼伦贝尔市";
		} else if (text.equals("宁夏回族自治区")) {
			city.setData(cities.get(18));
			selectCity = "吴忠市";
		} else if (text.equals("青海省")) {
			city.setData(cities.get(19));
			selectCity = "海西蒙古族藏族自治州";
		} else if (text.equals("山东省")) {
			city.setData(cities.get(20));
			selectCity = "临沂市";
		} else if (text.equals("山西省")) {
			city.setData(cities.get(21));
			selectCity = "吕梁市";
		} else if (text.equals("陕西省")) {
			city.setData(cities.get(22));
			selectCity = "渭南市";
		} else if (text.equals("上海市")) {
			city.setData(cities.get(23));
			selectCity = "卢湾区";
		} else if (text.equals("四川省")) {
			city.setData(cities.get(24));
			selectCity = "泸州市";
		} else if (text.equals("天津市")) {
			city.setData(cities.get(25));
			selectCity = "河西区";
		} else if (text.equals("西藏自治区")) {
			city.setData(cities.get(26));
			selectCity = "林芝地区";
		} else if (text.equals("新疆维吾尔自治区")) {
			city.setData(cities.get(27));
			selectCity = "喀什地区";
		} else if (text.equals("云南省")) {
			city.setData(cities.get(28));
			selectCity = "临沧市";
		} else if (text.equals("浙江省")) {
			city.setData(cities.get(29));
			selectCity = "宁波市";
		} else if (text.equals("重庆市")) {
			city.setData(cities.get(30));
			selectCity = "綦江县";
		}
	}

	/**
	 * Inflates the layout into a focusable, full-width popup anchored to the bottom of mainLayout
	 * and stores it in pw, replacing any earlier popup reference. The background drawable is set
	 * so that touches outside the popup, or the back key, can dismiss it.
	 */
	private View getViewTip(int resourceId) {
		View view = LayoutInflater.from(this).inflate(resourceId, null);
		// 设置popupWindow的宽度和高度
		pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new PaintDrawable());
		// 定义popupWindow弹出的位置
		pw.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM, 0, 0);
		return view;
	}
}
