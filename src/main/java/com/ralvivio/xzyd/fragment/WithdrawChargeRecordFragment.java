/*
 * Shows two paged tables, charge records and withdrawal records, each in a ListView with a fixed
 * header row and a height of half the screen width. onActivityCreated builds the views and
 * adapters, then fetches page 1 of each list. Each fetch runs on a background thread, which calls
 * the service with the user's id and identification from the host activity's map plus the
 * encrypted page number and size. It decrypts the JSON reply into entity objects and posts the
 * page to the handler, with what 1 for charges and 2 for withdrawals. The handler appends the page
 * to the shared lists and updates the page counters and loading flags, which the scroll listeners
 * read to decide when to request the next page.
 */
package com.ralvivio.xzyd.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.adapter.CommonAdapter;
import com.ralvivio.xzyd.entity.Charge;
import com.ralvivio.xzyd.entity.Withdraw;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.ui.WithdrawChargeActivity;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.TableCommon;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawChargeRecordFragment extends BaseFragment {

	/**
	 * Backing lists handed to the adapters; rows are only appended by the handler, followed by
	 * notifyDataSetChanged.
	 */
	private List<Object> charges = new ArrayList<Object>();
	private List<Object> withdraws = new ArrayList<Object>();

	/**
	 * Supplies the "id" and "identification" values sent with every record request.
	 */
	private Map<String, String> map;

	private CommonAdapter chargeAdapter;
	private CommonAdapter withdrawAdapter;
	private ListView lv_charge;
	private ListView lv_withdraw;

	/**
	 * Page counters are 1-based and each request asks for 5 rows.
	 */
	private int pageNumCharge = 1;
	private int pageSizeCharge = 5;
	private int pageNumWithdraw = 1;
	private int pageSizeWithdraw = 5;
	/**
	 * A true flag blocks the scroll listener from fetching; it stays true after a short page, so
	 * that list stops paging.
	 */
	private boolean isLoadingCharge;
	private boolean isLoadingWithdraw;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.withdraw_charge_record, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because the list views it looks up are used by both init
		// methods, and the adapters must exist before any fetch, since the handler calls
		// notifyDataSetChanged on them.
		initView();
		initWithdraw();
		initCharge();
		initChargeRecord();
		initWithdrawRecord();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Counters and lists restart from page 1 each time the views are rebuilt, so a new fetch
		// does not append to old rows.
		pageNumCharge = 1;
		pageSizeCharge = 5;
		charges.clear();
		pageNumWithdraw = 1;
		pageSizeWithdraw = 5;
		withdraws.clear();
		map = ((WithdrawChargeActivity) getActivity()).getMap();
		lv_charge = (ListView) getActivity().findViewById(R.id.lv_charge);
		lv_withdraw = (ListView) getActivity().findViewById(R.id.lv_withdraw);
		setListViewHeight(lv_charge);
		setListViewHeight(lv_withdraw);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WithdrawChargeActivityScreen");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WithdrawChargeActivityScreen");
	}
	/**
	 * Sets the list height to half the screen width, e.g. a 1080 px wide screen gives 540 px; the
	 * cast requires the list's parent to be a LinearLayout.
	 */
	private void setListViewHeight(ListView lv) {
		// 获得屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWith = dm.widthPixels; // 屏幕宽度（像素）
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lv.getLayoutParams(); // 取控件当前的布局参数
		linearParams.height = screenWith / 2; // 控件的高设置为屏幕宽度的一半
		lv.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
	}

	/**
	 * 提现记录
	 */
	private void initWithdraw() {
		View view = TableCommon.getListViewHeader(getActivity(), "提现金额", "银行", "提现日期", "状态");
		// The header is added before setAdapter and is not selectable; it counts in
		// totalItemCount, which is why the listener requires more than one item.
		lv_withdraw.addHeaderView(view, null, false);
		withdrawAdapter = new CommonAdapter(getActivity(), withdraws);
		lv_withdraw.setAdapter(withdrawAdapter);
		lv_withdraw.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 1) { // 表头之外已有记录
					// Fetches when the last item is visible, e.g. header plus 5 rows gives 6
					// items, and first 0 with 6 visible gives 6 == 6, so page 2 is requested; the
					// flag is set before the fetch so repeated onScroll calls do not request the
					// same page again.
					if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isLoadingWithdraw && NetListener.isNetworkConnected(getActivity())) {
						pageNumWithdraw++;
						isLoadingWithdraw = true;
						initWithdrawRecord();
					}
				}
			}
		});
	}

	/**
	 * 充值记录
	 */
	private void initCharge() {
		View view = TableCommon.getListViewHeader(getActivity(), "充值金额", "支付日期", "状态", "操作");
		lv_charge.addHeaderView(view, null, false);
		chargeAdapter = new CommonAdapter(getActivity(), charges);
		lv_charge.setAdapter(chargeAdapter);
		lv_charge.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 1) { // 表头之外已有记录
					// Same paging rule as the withdrawal list, using the charge counter and flag.
					if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isLoadingCharge && NetListener.isNetworkConnected(getActivity())) {
						pageNumCharge++;
						isLoadingCharge = true;
						initChargeRecord();
					}
				}
			}
		});
	}

	/**
	 * Handles the pages posted by the fetch threads on the looper of the thread that created the
	 * fragment, so the lists and adapters are only touched there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					List<Charge> pageCharges = (List<Charge>) msg.obj;
					// An empty page comes back for an empty reply, an offline server or a parse
					// failure at the first item; the counter steps back, e.g. an empty page 3 sets
					// it to 2, so the next scroll to the bottom asks for page 3 again, with 1 as
					// the floor.
					if (pageCharges.isEmpty()) {
						if (1 < pageNumCharge) {
							--pageNumCharge;
						} else {
							pageNumCharge = 1;
						}
						isLoadingCharge = false; // 未取到这一页，再滚到底时重取
					} else {
						charges.addAll(pageCharges);
						chargeAdapter.notifyDataSetChanged();
						// A page shorter than the page size, e.g. 3 of 5 rows, keeps the flag true
						// so no further page is requested; a full page of 5 clears it.
						if (pageSizeCharge > pageCharges.size()) {
							isLoadingCharge = true;
						} else {
							isLoadingCharge = false;
						}
					}
					break;
				case 2:
					List<Withdraw> pageWithdraws = (List<Withdraw>) msg.obj;
					if (pageWithdraws.isEmpty()) {
						if (1 < pageNumWithdraw) {
							--pageNumWithdraw;
						} else {
							pageNumWithdraw = 1;
						}
						isLoadingWithdraw = false; // 未取到这一页，再滚到底时重取
					} else {
						withdraws.addAll(pageWithdraws);
						withdrawAdapter.notifyDataSetChanged();
						if (pageSizeWithdraw > pageWithdraws.size()) {
							isLoadingWithdraw = true;
						} else {
							isLoadingWithdraw = false;
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 充值记录
	 */
	private void initChargeRecord() {
		// When offline only a toast is shown and no message is posted, so the counters are left as
		// they are.
		if (NetListener.isNetworkConnected(getActivity())) {
			new Thread() {
				public void run() {
					// Starts empty so that any failure below still posts an empty page to the
					// handler.
					List<Charge> pageCharges = new ArrayList<Charge>();
					String result = AppService.chargeWithdrawMoveRecord(
							"https://api.sample-lender.example/Api/Users/UserLoan.ashx?action=userchargelistapp",
							map.get("id"), map.get("identification"),
							DataEncryptDecrypt.encryptAsDoNet(String.valueOf(pageNumCharge)),
							DataEncryptDecrypt.encryptAsDoNet(String.valueOf(pageSizeCharge)));
					if (!TextUtils.isEmpty(result)) {
						try {
							// The whole reply is decrypted before parsing, and the rows are read
							// from its "data" array.
							JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
								Charge charge = new Charge();
								charge.setChargeMoney(jsonObject.getString("ChargeMoney"));
								charge.setChargeDate(jsonObject.getString("PayTime"));
								// Status 0 means unpaid and not done, and 2 means paid and done;
								// any other value leaves both fields unset, but the row is still
								// added.
								if (jsonObject.getInt("Status") == 0) {
									charge.setChargeStatus("未支付");
									charge.setChargeOperation("未完成");
								} else if (2 == jsonObject.getInt("Status")) {
									charge.setChargeStatus("已支付");
									charge.setChargeOperation("已完成");
								}
								// Rows are added as they are parsed, so a JSONException part-way
								// through keeps the rows parsed before it.
								pageCharges.add(charge);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = pageCharges;
					handler.sendMessage(msg);
				}
			}.start();

		} else {
			ShowToastUtils.showShortMsg(getActivity(), "你的网络出现故障了");
		}

	}

	/**
	 * 提现记录
	 */
	private void initWithdrawRecord() {
		if (NetListener.isNetworkConnected(getActivity())) {
			new Thread() {
				public void run() {
					List<Withdraw> pageWithdraws = new ArrayList<Withdraw>();
					String result = AppService.chargeWithdrawMoveRecord(
							"https://api.sample-lender.example/Api/Users/UserLoan.ashx?action=drawmoneylistapp",
							map.get("id"), map.get("identification"),
							DataEncryptDecrypt.encryptAsDoNet(String.valueOf(pageNumWithdraw)),
							DataEncryptDecrypt.encryptAsDoNet(String.valueOf(pageSizeWithdraw)));
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
								Withdraw withdraw = new Withdraw();
								withdraw.setWithdrawMoney(jsonObject.getString("DrawMoney"));
								withdraw.setWithdrawBank(jsonObject.getString("BankName"));
								withdraw.setWithdrawDate(jsonObject.getString("ApplyTime"));
								// Status 0 is under review, 1 failed and 2 succeeded; other values
								// leave the status unset.
								if (jsonObject.getInt("Status") == 0) {
									withdraw.setWithdrawStatus("审核中");
								} else if (1 == jsonObject.getInt("Status")) {
									withdraw.setWithdrawStatus("提款失败");
								} else if (2 == jsonObject.getInt("Status")) {
									withdraw.setWithdrawStatus("提款成功");
								}
								pageWithdraws.add(withdraw);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = pageWithdraws;
					handler.sendMessage(msg);
				}
			}.start();
			
		} else {
			ShowToastUtils.showShortMsg(getActivity(), "你的网络出现故障了");
		}

	}

}
