/*
 * Shows the user's loan bills in a paged list, fetching ten per page on an AsyncTask when the list
 * is scrolled to its end. Each page is requested with the page number and size encrypted, then the
 * reply is decrypted, parsed into Bill objects and appended to the bills list that backs the
 * adapter. pageNum and isLoading together gate paging: a page shorter than pageSize marks the end
 * by leaving isLoading true. Tapping a row stores its position in currentPosition and redraws the
 * list.
 */
package com.ralvivio.xzyd.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.adapter.BillRefundAdapter;
import com.ralvivio.xzyd.entity.Bill;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillRefundActivity extends BaseActivity implements
		android.widget.AdapterView.OnItemClickListener {
	private ImageView back, client;
	private TextView title;
	private Map<String, String> map;
	private List<Bill> bills = new ArrayList<Bill>();
	private BillRefundAdapter adapter;
	private ListView lv_datas;
	/**
	 * -1 means no row has been tapped yet; onItemClick sets it before the adapter redraws.
	 */
	public int currentPosition = -1;
	/**
	 * True while a page is being fetched. It stays true once the last page has arrived, which
	 * stops further scroll-triggered loads.
	 */
	private boolean isLoading;
	private int pageNum = 1;
	private int pageSize = 10;
	private MyBillRefundTask task;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_refund);
		initView();
		getBillData();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		map = UserInfo.getUserInfo(this);
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("账单及还款");

		lv_datas = (ListView) findViewById(R.id.lv_datas);
		lv_datas.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible. totalItemCount != 0 skips the empty list
				// before the first page arrives. pageNum is advanced before the fetch so the task
				// requests the next page.
				if (totalItemCount != 0
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& !isLoading && NetListener.isNetworkConnected(BillRefundActivity.this)) {
					pageNum++;
					isLoading = true;
					getBillData();
				}
			}
		});
		adapter = new BillRefundAdapter(this, bills, map);
		lv_datas.setAdapter(adapter);
		lv_datas.setOnItemClickListener(this);

		back.setOnClickListener(this);
		client.setOnClickListener(this);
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

	private void getBillData() {
		if (NetListener.isNetworkConnected(this)) {
			task = new MyBillRefundTask();
			task.execute();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}

	private class MyBillRefundTask extends AsyncTask<Void, Void, List<Bill>> {

		@Override
		protected void onPreExecute() {
			progressDialog = DialogUtil.showRoundProcessDialog(BillRefundActivity.this);
		}

		@Override
		protected List<Bill> doInBackground(Void... arg0) {
			// Stays empty on a blank reply or when parsing fails before the first entry;
			// onPostExecute treats an empty list as a page that did not arrive.
			List<Bill> list = new ArrayList<Bill>();
			String result = AppService.loanRecord(
					map.get("id"),
					map.get("identification"),
					DataEncryptDecrypt.encryptAsDoNet(String.valueOf(pageNum)),
					DataEncryptDecrypt.encryptAsDoNet(String.valueOf(pageSize)));
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(
							DataEncryptDecrypt.decryptDoNet(result));
					JSONArray array = json.getJSONArray("data");
					JSONObject obj = null;
					for (int i = 0; i < array.length(); i++) {
						// Each field is copied as a string. A missing key throws JSONException,
						// which stops parsing, so only the entries read before it are returned.
						obj = (JSONObject) array.opt(i);
						Bill bill = new Bill();
						bill.setLoadId(obj.getString("Id"));
						bill.setCreateTime(obj.getString("CreateTime"));
						bill.setAlreadyAmortization(obj
								.getString("AlreadyAmortization"));
						bill.setTotalAmortization(obj
								.getString("TotalAmortization"));
						bill.setRepaymentType(obj.getString("RepaymentType"));
						bill.setRepaymentDate(obj.getString("RepaymentDate"));
						bill.setStatus(obj.getString("Status"));
						list.add(bill);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Bill> result) {
			DialogUtil.closeRoundProcessDialog(progressDialog);
			// An empty page undoes the earlier increment, so the next scroll to the bottom asks
			// for the same page again; pageNum never goes below 1.
			if (result.isEmpty()) {
				if (1 < pageNum) {
					pageNum--;
				} else {
					pageNum = 1;
				}
				isLoading = false; // 未取到这一页，再滚到底时重取
			} else {
				bills.addAll(result);
				adapter.notifyDataSetChanged();
				// With pageSize 10, a page of 7 bills means there are no more pages, so isLoading
				// stays true; a full page of 10 enables loading again.
				if (pageSize > result.size()) {
					isLoading = true;
				} else {
					isLoading = false;
				}
			}
			// Checked against the accumulated list, so this toast appears only when no page has
			// returned any bill.
			if(bills.isEmpty()) {
				ShowToastUtils.showShortMsg(BillRefundActivity.this, "没有查到数据");
			}
			task.cancel(true);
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

	@Override
	public void onItemClick(AdapterView<?> listview, View arg1, int position,
			long arg3) {
		currentPosition = position;
		adapter.notifyDataSetChanged();
	}
}
