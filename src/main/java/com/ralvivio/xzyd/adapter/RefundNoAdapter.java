/*
 * Lists unpaid bills and lets the user repay one from its row. getView binds each Bill and wires
 * the row's repay button to refundRightNow, which may ask in a dialog whether to apply the voucher
 * id the caller set through setCashVoucherId, then calls refund. refund checks connectivity, opens
 * a progress dialog and runs the server call on a worker thread. The encrypted reply comes back
 * through handler, which closes the dialog and, when repayment succeeded with no top-up needed,
 * removes the row at the position carried in msg.what and refreshes the list. The voucher id and
 * the isCash flag are state shared across clicks.
 */
package com.ralvivio.xzyd.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.Bill;
import com.ralvivio.xzyd.fragment.RefundNoFragment;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RefundNoAdapter extends BaseAdapter {
    private RefundNoFragment fragment;
    private List<Bill> noBills;
    /**
     * Entries from UserInfo, read once at construction; its "id" and "identification" values go
     * with every repayment request.
     */
    private Map<String, String> map;
    /**
     * Empty means no voucher, so refundRightNow skips the dialog and repays without one.
     */
    private String cashVoucherId = "";
    /**
     * Only true makes refundRightNow ask about the voucher; the dialog buttons overwrite it, so
     * its value depends on the user's last choice as well as on the caller.
     */
    private boolean isCash;

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private static final class RefundNoHolder {
        public TextView success_apply_time;
        public TextView time;
        public TextView now_refund;
        public TextView refund_money;
        public TextView interest;
        public TextView apply_time;
        public TextView breakContract;
        public LinearLayout ll_apply;
    }

    public RefundNoAdapter(RefundNoFragment fragment, List<Bill> noBills) {
        super();
        this.fragment = fragment;
        this.noBills = noBills;
        map = UserInfo.getUserInfo(fragment.getActivity());
    }

    @Override
    public int getCount() {
        return noBills.size();
    }

    @Override
    public Object getItem(int position) {
        return noBills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RefundNoHolder holder;
        // Only a fresh row is inflated and looked up; a recycled convertView already carries its
        // holder in the tag.
        if (convertView == null) {
            holder = new RefundNoHolder();
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.refund_no_item, null);
            holder.success_apply_time = (TextView) convertView.findViewById(R.id.success_apply_time);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.now_refund = (TextView) convertView.findViewById(R.id.now_refund);
            holder.refund_money = (TextView) convertView.findViewById(R.id.refund_money);
            holder.interest = (TextView) convertView.findViewById(R.id.interest);
            holder.apply_time = (TextView) convertView.findViewById(R.id.apply_time);
            holder.breakContract = (TextView) convertView.findViewById(R.id.breakContract);
            holder.ll_apply = (LinearLayout) convertView.findViewById(R.id.ll_apply);
            convertView.setTag(holder);
        } else {
            holder = (RefundNoHolder) convertView.getTag();
        }
        final Bill noBill = noBills.get(position);
        holder.success_apply_time.setText(noBill.getRepaymentDate());
        holder.refund_money.setText(noBill.getRepaymentMoney());
        holder.interest.setText(noBill.getInterest());
        // Instalment progress as text, e.g. already 3 and total 12 show as 3/12.
        holder.apply_time.setText(noBill.getAlreadyAmortization() + "/" + noBill.getTotalAmortization());
        holder.time.setText(noBill.getRepaymentDate());
        holder.breakContract.setText(noBill.getBreakContract());

        // Only the row at the fragment's current position shows its ll_apply panel; the else
        // branch matters because a recycled row may still be VISIBLE from an earlier bind.
        if (position == fragment.getCurrentPosition()) {
            holder.ll_apply.setVisibility(View.VISIBLE);
        } else {
            holder.ll_apply.setVisibility(View.GONE);
        }
        // A fresh listener on every bind makes the button refer to this row's bill and position,
        // not those the recycled view showed before.
        holder.now_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refundRightNow(noBill.getRefundId(), position);
            }
        });
        return convertView;
    }

    /**
     * Chooses the request state: 1 sends the voucher, 2 sends none. The dialog appears only when a
     * voucher id is set and isCash is true; every other case sends state 2 straight away.
     */
    private void refundRightNow(final String refundId, final int position) {
        if (!TextUtils.isEmpty(getCashVoucherId())) {
            if (isCash()) {
                // The dialog is shown first and its window content is then replaced with the
                // exit_tip layout, whose tv, cancel and confirm views are reused for the voucher
                // question.
                final AlertDialog dlg = new AlertDialog.Builder(fragment.getActivity()).create();
                dlg.show();
                Window window = dlg.getWindow();
                window.setContentView(R.layout.exit_tip);
                TextView tv = (TextView) window.findViewById(R.id.tv);
                tv.setText("需要适用抵用券吗？");
                TextView cancel = (TextView) window.findViewById(R.id.cancel);
                cancel.setText("放弃");
                // Declining keeps isCash true, so the question comes back on the next repayment,
                // and this one goes out without the voucher.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        RefundNoAdapter.this.setCash(true);
                        dlg.dismiss();
                        refund(2, refundId, position);
                    }
                });
                TextView confirm = (TextView) window.findViewById(R.id.confirm);
                confirm.setText("使用");
                // Accepting sends the voucher with state 1 and clears isCash, so later repayments
                // skip the dialog and send no voucher until setCash(true) is called again.
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RefundNoAdapter.this.setCash(false);
                        dlg.dismiss();
                        refund(1, refundId, position);
                    }
                });
            } else {
                refund(2, refundId, position);
            }
        } else {
            refund(2, refundId, position);
        }

    }

    /**
     * Opened by refund and closed by handler when the reply arrives.
     */
    private Dialog progressDialog;

    /**
     * Offline, only a toast is shown and neither the dialog nor the request starts; position rides
     * along in msg.what so handler knows which row to remove.
     */
    private void refund(final int state, final String refundId, final int position) {
        if (NetListener.isNetworkConnected(fragment.getActivity())) {
            progressDialog = DialogUtil.showRoundProcessDialog(fragment.getActivity());
            new Thread() {
                @Override
                public void run() {
                    new Thread() {
                        @Override
                        public void run() {
                            // Taken from handler so that, once sent, it is delivered on handler's
                            // thread rather than this worker thread.
                            Message msg = handler.obtainMessage();
                            String cash = "";
                            // Any state other than 1 leaves cash empty.
                            if (state == 1) {
                                cash = getCashVoucherId();
                            } else if (state == 2) {
                                cash = "";
                            }
                            msg.what = position;
                            // Both the refund id and the voucher id are encrypted with
                            // encryptAsDoNet before sending; the raw reply string goes into
                            // msg.obj for handler to decrypt.
                            msg.obj = AppService.rightNowRefund(map.get("id"), map.get("identification"), DataEncryptDecrypt
                                    .encryptAsDoNet(refundId), DataEncryptDecrypt.encryptAsDoNet(cash));
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
            }.start();
        } else {
            ShowToastUtils.showShortMsg(fragment.getActivity(), "你的网络出现故障了");
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed first so it goes away on every outcome, including parse failures.
            DialogUtil.closeRoundProcessDialog(progressDialog);
            try {
                String result = (String) msg.obj;
                // A failed decrypt, bad JSON or a missing key lands in the catch below and its
                // generic failure toast.
                JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
                boolean success = json.getBoolean("success");
                if (success) {
                    // Success alone does not clear the bill: IsNeedCharge true means the balance
                    // fell short, NeedCharge holds the amount to top up, and the row stays.
                    boolean needCharge = json.getBoolean("IsNeedCharge");
                    if (!needCharge) {
                        ShowToastUtils.showShortMsg(fragment.getActivity(), "还款成功");
                        // The int overload removes by index, here the position captured when the
                        // button was clicked.
                        noBills.remove(msg.what);
                        RefundNoAdapter.this.notifyDataSetChanged();
                    } else {
                        double needCharges = json.getDouble("NeedCharge");
                        ShowToastUtils.showShortMsg(fragment.getActivity(), "账户余额不足！还需要充值：" + needCharges + "元");
                    }
                } else {
                    ShowToastUtils.showShortMsg(fragment.getActivity(), json.getString("reason"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShowToastUtils.showShortMsg(fragment.getActivity(), "操作失败，请稍后再试");
            }
        }
    };

    public String getCashVoucherId() {
        return cashVoucherId;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either value turns the voucher dialog off.
     */
    public void setCashVoucherId(String cashVoucherId) {
        this.cashVoucherId = cashVoucherId;
    }

    public boolean isCash() {
        return this.isCash;
    }

    public void setCash(boolean isCash) {
        this.isCash = isCash;
    }
}
