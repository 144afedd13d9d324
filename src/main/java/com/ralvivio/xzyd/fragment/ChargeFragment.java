/*
 * Collects a top-up amount and requests a payment order. userCharge checks the amount and the
 * network, shows a progress dialog and calls AppService.charge on a background thread with the
 * stored id, identification and encrypted amount. The reply is posted to handler, which closes the
 * dialog, decrypts it, and either opens the payment plugin with the returned order XML or shows
 * the server's reason.
 */
package com.ralvivio.xzyd.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.welsalia.plugin.activity.WelsaliaChannelActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 充值：服务端生成订单后由支付插件支付，结果回到 WithdrawChargeActivity
 */
public class ChargeFragment extends BaseFragment {

    private ClearEditText charge_money;
    private Button btn_charge;
    private Dialog progressDialog;
    private Map<String, String> map;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.charge, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        map = UserInfo.getUserInfo(getActivity());
        // Views are looked up on the host activity, so the inflated charge layout must already be
        // attached when onActivityCreated runs.
        charge_money = (ClearEditText) getActivity().findViewById(R.id.charge_money);
        btn_charge = (Button) getActivity().findViewById(R.id.btn_charge);
        btn_charge.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charge:
                userCharge();
                break;
            default:
                break;
        }
    }

    /**
     * 充值
     */
    private void userCharge() {
        // Only emptiness is checked; any other trimmed text, such as "0", is encrypted and sent
        // unchanged.
        if (TextUtils.isEmpty(charge_money.getText().toString().trim())) {
            ShowToastUtils.showShortMsg(getActivity(), "请输入充值金额");
        } else if (NetListener.isNetworkConnected(getActivity())) {
            progressDialog = DialogUtil.showRoundProcessDialog(getActivity());
            new Thread() {
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.obj = AppService.charge(map.get("id"), map.get("identification"),
                            DataEncryptDecrypt.encryptAsDoNet(charge_money.getText().toString().trim()));
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            ShowToastUtils.showShortMsg(getActivity(), "你的网络出现故障了");
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed first, so the dialog goes away on every outcome, including a reply that fails
            // to parse.
            DialogUtil.closeRoundProcessDialog(progressDialog);
            try {
                // A null or undecryptable reply (decrypted to null or "") makes the JSONObject
                // constructor throw, and so does a missing "success" or "xml" key; each ends in
                // the catch with only a stack trace.
                JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet((String) msg.obj));
                if (json.getBoolean("success")) {
                    //订单交给支付插件，支付结束后唤醒 WithdrawChargeActivity
                    Intent intent = new Intent(getActivity(), WelsaliaChannelActivity.class);
                    intent.putExtra("xml", json.getString("xml"));
                    // The plugin is told by full class name which activity to bring back after
                    // payment, so moving or renaming WithdrawChargeActivity means changing this
                    // string.
                    intent.putExtra("ActivityName", "com.ralvivio.xzyd.ui.WithdrawChargeActivity");
                    startActivity(intent);
                } else {
                    ShowToastUtils.showShortMsg(getActivity(), json.getString("reason"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
