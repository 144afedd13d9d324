/*
 * Shows the unpaid repayment records of one loan as a paged list and loads the next page when the
 * user scrolls to the bottom. onActivityCreated builds the list and scroll listener, requests page
 * 1 and, separately, checks for a repayment cash voucher. Both requests run on plain background
 * threads and post their results to the shared handler. On the main thread, the handler appends
 * bills or sets the adapter's voucher state. pageNum and isLoading are shared by the scroll
 * listener and the handler: the listener advances the page and blocks further loads, and the
 * handler either rolls the page back or decides whether loading may continue.
 */
package com.ralvivio.xzyd.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.adapter.RefundNoAdapter;
import com.ralvivio.xzyd.entity.Bill;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.ui.RefundDetailActivity;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据还款Id显示未还记录(上一界面传递过来的还款Id)
 */
public class RefundNoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private RefundNoAdapter adapter;
    /**
     * Index of the tapped row; it stays -1 until a row is tapped and is exposed through
     * getCurrentPosition.
     */
    private int currentPosition = -1;

    private Dialog progressDialog;    //加载dialog
    private ListView lv_datas;        //列表
    /**
     * Passed to the adapter; the handler appends each page here and then calls
     * notifyDataSetChanged.
     */
    private List<Bill> noBills = new ArrayList<Bill>(); //未还记录
    /**
     * User info read from UserInfo in init; every request sends its id and identification entries.
     */
    private Map<String, String> map;
    private int pageNum = 1;    //初始页面
    private int pageSize = 10;  //每页显示的数量
    /**
     * Blocks the scroll listener while a page request is in flight, and also stays true once a
     * short page has shown there is no more data.
     */
    private boolean isLoading;   //是否正在加载数据
    /**
     * Taken from the hosting RefundDetailActivity in init and sent with every page request.
     */
    private String loadId;       //记录那条借款

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.refund_no_yes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first, because both requests read map and loadId and the handler uses the
        // adapter that init creates.
        init();
        getBillData();
        checkHaveCashVoucher();
    }

    /**
     * Resets paging and the bill list, then wires up the list view, which is looked up in the
     * activity's layout; the cast below requires the host to be a RefundDetailActivity.
     */
    private void init() {
        map = UserInfo.getUserInfo(getActivity());
        pageNum = 1;  //初始化数据
        pageSize = 10;
        noBills.clear();
        lv_datas = (ListView) getActivity().findViewById(R.id.lv_datas);
        lv_datas.setOnItemClickListener(this);
        loadId = ((RefundDetailActivity) getActivity()).getLoadId();
        //监听是否到底最后一行
        lv_datas.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fires on every scroll callback. totalItemCount != 0 keeps an empty list from
            // triggering a load, and isLoading stops repeat triggers while the bottom stays in
            // view. Example: with first visible 5, 5 visible and 10 total, 5 + 5 == 10, so page 2
            // is requested.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /**
                 * 第一个可见条目位置加上可见条目数等于总条目数时，则加载下一页
                 */
                if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount == totalItemCount)
                        && !isLoading && NetListener.isNetworkConnected(getActivity())) {
                    //当前页+1
                    pageNum += 1;
                    // Set before the request starts, so further scroll events at the bottom do
                    // nothing until the handler clears it.
                    isLoading = true;
                    //访问网络，下载数据
                    getBillData();
                }
            }
        });

        adapter = new RefundNoAdapter(this, noBills);
        lv_datas.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        //统计fragment用法
        MobclickAgent.onPageStart("RefundDetailActivityScreen"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("RefundDetailActivityScreen");
    }

    /**
     * 获取未还记录
     */
    private void getBillData() {
        if (NetListener.isNetworkConnected(getActivity())) {
            // Opened on the main thread; the handler closes it when any message arrives.
            progressDialog = DialogUtil.showRoundProcessDialog(getActivity());

            new Thread() {
                @Override
                public void run() {

                    List<Bill> billList = new ArrayList<Bill>();
                    // All arguments except the credentials are encrypted with encryptAsDoNet. The
                    // 0 in the third position is the only value that differs from
                    // RefundYesFragment's request. pageNum is read on this thread when the call is
                    // built.
                    String json = AppService.refundDetail(map.get("id"), map.get("identification"),
                            DataEncryptDecrypt.encryptAsDoNet(String.valueOf(0)), DataEncryptDecrypt.encryptAsDoNet(loadId), DataEncryptDecrypt.encryptAsDoNet(String.valueOf(pageNum)),
                            DataEncryptDecrypt.encryptAsDoNet(String.valueOf(pageSize)));
                    // A null or empty response skips parsing, so an empty list is posted and the
                    // handler treats it as an empty page.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            // A JSONException, such as a missing field, stops parsing at that
                            // element; bills parsed before it are still posted.
                            JSONObject jsonObject = new JSONObject(DataEncryptDecrypt.decryptDoNet(json));
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element of data becomes one Bill; unlike the paid-records
                                // fragment, this one also stores the record Id as refundId.
                                JSONObject obj = (JSONObject) jsonArray.opt(i);
                                Bill bill = new Bill();
                                bill.setRefundId(obj.getString("Id")); //还款Id
                                bill.setRepaymentDate(obj.getString("RepaymentTime"));   //计划还款时间
                                bill.setRepaymentMoney(obj.getString("RepaymentMoney"));//计划还款金额
                                bill.setInterest(obj.getString("Interest"));           //利息
                                bill.setAlreadyAmortization(obj.getString("CurrentAmortization"));//摊销费
                                bill.setTotalAmortization(obj.getString("TotalAmortization"));//总摊销费
                                bill.setBreakContract(obj.getString("BreakContract"));  // 是否违约
                                billList.add(bill);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Results always return through the handler with what = 1, so the bill list
                    // and adapter are changed only on the main thread.
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = billList;
                    handler.sendMessage(message);
                }
            }.start();
        } else {
            ShowToastUtils.showShortMsg(getActivity(), "你的网络出现故障了");
        }

    }

    /**
     * 检查还款抵用券
     */
    private void checkHaveCashVoucher() {
        // Runs independently of the bill request and posts the raw response string with what = 2;
        // decryption happens in the handler.
        if (NetListener.isNetworkConnected(getActivity())) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = AppService.commonMethod("https://www.service.example/Api/Users/UserLoan.ashx?action=repaymentcheckcashvoucher", map.get("id"), map.get("identification"));
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            ShowToastUtils.showShortMsg(getActivity(), "你的网络出现故障了");
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            DialogUtil.closeRoundProcessDialog(progressDialog);
            switch (msg.what) {
                case 1:
                    List<Bill> billList = (List<Bill>) msg.obj;
                    // An empty page undoes the scroll listener's increment without going below 1
                    // and clears isLoading, so reaching the bottom again retries that page.
                    // Example: if page 3 comes back empty, pageNum returns to 2 and the next
                    // bottom scroll asks for 3 again.
                    if (billList.isEmpty()) {
                        if (1 < pageNum) {
                            pageNum -= 1;
                        } else {
                            pageNum = 1;
                        }
                        isLoading = false; //未取到这一页，再滚到底时重取
                    } else {
                        noBills.addAll(billList);
                        adapter.notifyDataSetChanged();
                        //不足一页说明没有后续数据，不再加载
                        if (pageSize > billList.size()) {
                            isLoading = true;
                        } else {
                            isLoading = false;
                        }
                    }
                    // Checked against the whole list, so the toast appears only when nothing at
                    // all has been loaded.
                    if (noBills.isEmpty()) {
                        ShowToastUtils.showShortMsg(getActivity(), "没有查到数据");
                    }
                    break;
                case 2:
                    try {
                        String josn = (String) msg.obj;
                        // Any JSONException while parsing the voucher response leaves the
                        // adapter's voucher settings unchanged.
                        JSONObject jsonObject = new JSONObject(DataEncryptDecrypt.decryptDoNet(josn));
                        boolean success = jsonObject.getBoolean("success"); //请求是否成功
                        if (success) {
                            // A voucher Id is stored only when both success and IsHaveCashVoucher
                            // are true; every other parsed outcome sets an empty id and a false
                            // cash flag.
                            boolean haveCashVoucher = jsonObject.getBoolean("IsHaveCashVoucher"); //是否有还款抵用券
                            if (haveCashVoucher) {
                                adapter.setCashVoucherId(jsonObject.getString("Id"));
                                adapter.setCash(true);
                            } else {
                                adapter.setCashVoucherId("");
                                adapter.setCash(false);
                            }
                        } else {
                            adapter.setCashVoucherId("");
                            adapter.setCash(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 设置选中项为提前还款项
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // notifyDataSetChanged redraws the rows so they can reflect the new position.
        currentPosition = position;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns -1 until a row has been tapped.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }
}
