/*
 * Binds a list of Bill loan records to expandable rows for BillRefundActivity and lets each row
 * open its contract or its refund detail screen. getView fills a recycled row from the Bill at
 * that position and reads activity.currentPosition to decide which single row shows its apply
 * panel and blue highlight. A contract tap runs loadProtocol, which shows a progress dialog,
 * fetches the protocol on a background thread and posts the result to the handler field. The
 * handler then closes that dialog and opens ProtocolActivity, so the dialog field is shared state
 * between the two.
 */
package com.ralvivio.xzyd.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.Bill;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.ui.BillRefundActivity;
import com.ralvivio.xzyd.ui.ProtocolActivity;
import com.ralvivio.xzyd.ui.RefundDetailActivity;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;

import java.util.List;
import java.util.Map;

public class  BillRefundAdapter extends BaseAdapter {
    private BillRefundActivity activity;
    private List<Bill> bills;
    /**
     * Supplies the "id" and "identification" values that loadProtocol sends with every contract
     * request.
     */
    private Map<String, String> map;
    /**
     * Set by loadProtocol before the worker thread starts and closed by the handler when the
     * result arrives.
     */
    private Dialog progressDialog;

    public BillRefundAdapter(BillRefundActivity activity, List<Bill> bills,
            Map<String, String> map) {
        super();
        this.activity = activity;
        this.bills = bills;
        this.map = map;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are only stable while the list order is unchanged.
        return position;
    }

    @SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "ViewHolder" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BillRefundHolder holder;
        // Inflates and caches the child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (null == convertView) {
            holder = new BillRefundHolder();

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.bill_refund_item, null);

            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.tv_success = (TextView) convertView
                    .findViewById(R.id.tv_success);
            holder.repaymentDate = (TextView) convertView
                    .findViewById(R.id.repaymentDate);
            holder.amortization = (TextView) convertView
                    .findViewById(R.id.amortization);
            holder.rv_contract = (RelativeLayout) convertView
                    .findViewById(R.id.rv_contract);
            holder.repaymentType = (TextView) convertView
                    .findViewById(R.id.repaymentType);
            holder.tv_success_time = (TextView) convertView
                    .findViewById(R.id.tv_success_time);
            holder.ll_apply = (LinearLayout) convertView
                    .findViewById(R.id.ll_apply);
            holder.see_detail = (RelativeLayout) convertView
    				.findViewById(R.id.see_detail);

            convertView.setTag(holder);
        } else {
            holder = (BillRefundHolder) convertView.getTag();
        }

        final Bill bill = bills.get(position);
        // The create time is written to two views: one in the always-shown summary and one whose
        // colour follows the selection.
        holder.tv_success_time.setText(bill.getCreateTime());
        holder.time.setText(bill.getCreateTime());
        // Shows progress as already over total, for example 3 of 12 instalments gives "3/12".
        holder.amortization.setText(bill.getAlreadyAmortization() + "/"
                + bill.getTotalAmortization());
        // Only types "0" and "1" set a label; any other value leaves the text the recycled row
        // last showed.
        if ("0".equals(bill.getRepaymentType())) {
            holder.repaymentType.setText("\u672c\u91d1\u6700\u540e\u8fd8");
        } else if ("1".equals(bill.getRepaymentType())) {
            holder.repaymentType.setText("\u7b49\u989d\u672c\u91d1");
        }
        holder.repaymentDate.setText(bill.getRepaymentDate());
        // The contract entry is shown only for statuses "1" and "3" and hidden for "0" and "2".
        // Any other status leaves the label and visibility from the recycled row.
        if (bill.getStatus().equals("0")) {
            holder.tv_success.setText("\u5ba1\u6838\u4e2d");
            holder.rv_contract.setVisibility(View.GONE);
        } else if (bill.getStatus().equals("1")) {
            holder.tv_success.setText("\u8fd8\u6b3e\u4e2d");
            holder.rv_contract.setVisibility(View.VISIBLE);
        } else if (bill.getStatus().equals("2")) {
            holder.tv_success.setText("\u501f\u6b3e\u5931\u8d25");
            holder.rv_contract.setVisibility(View.GONE);
        } else if (bill.getStatus().equals("3")) {
            holder.tv_success.setText("\u8fd8\u6b3e\u6210\u529f");
            holder.rv_contract.setVisibility(View.VISIBLE);
        }
        // Only the row whose position equals the activity's currentPosition is expanded; every
        // other row is reset, because recycled views keep their last state.
        if (position == activity.currentPosition) {
            holder.ll_apply.setVisibility(View.VISIBLE);
            holder.tv_success_time.setTextColor(activity.getResources().getColor(R.color.blue));
            holder.tv_success.setTextColor(activity.getResources().getColor(R.color.blue));
        } else {
        	 holder.ll_apply.setVisibility(View.GONE);
        	 holder.tv_success_time.setTextColor(activity.getResources().getColor(R.color.black));
             holder.tv_success.setTextColor(activity.getResources().getColor(R.color.black));
        }

        // 合同
        holder.rv_contract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadProtocol(bill.getLoadId());
            }
        });
        
        // 查看详情
        holder.see_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Passes only the load id; RefundDetailActivity reads it under the "loadId"
					// key.
					Intent intent = new Intent(activity, RefundDetailActivity.class);
					intent.putExtra("loadId", bill.getLoadId());
					activity.startActivity(intent);
			}
		});
        
        return convertView;
    }

    // 查看合同
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.closeRoundProcessDialog(progressDialog);
            // msg.obj holds whatever AppService.seeLoadProtocol returned; it is passed on to
            // ProtocolActivity under "result" without being checked.
            String result = (String) msg.obj;
            Intent intent = new Intent(activity, ProtocolActivity.class);
            intent.putExtra("result", result);
            activity.startActivity(intent);
        }
    };

    /**
     * With a network connection, shows the progress dialog and then starts the request on a new
     * thread so the UI thread is not blocked. Without one, only a toast is shown and no dialog is
     * opened.
     */
    private void loadProtocol(final String loadId) {
        if (NetListener.isNetworkConnected(activity)) {
            progressDialog = DialogUtil.showRoundProcessDialog(activity);
            new Thread() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    // The load id is encrypted with DataEncryptDecrypt.encryptAsDoNet before
                    // sending; the id and identification come from the map unchanged.
                    msg.obj = AppService.seeLoadProtocol(map.get("id"),
                            map.get("identification"),
                            DataEncryptDecrypt.encryptAsDoNet(loadId));
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            ShowToastUtils.showShortMsg(activity, "\u4f60\u7684\u7f51\u7edc\u51fa\u73b0\u6545\u969c\u4e86");
        }
    }

    private static final class BillRefundHolder {
        public TextView time;
        public TextView tv_success;
        public TextView repaymentDate;
        public TextView amortization;
        public TextView repaymentType;
        public TextView tv_success_time;
        public LinearLayout ll_apply;
        private RelativeLayout rv_contract;
        private RelativeLayout see_detail;
    }
}
