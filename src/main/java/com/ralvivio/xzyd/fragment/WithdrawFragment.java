/*
 * Runs the withdrawal form: it shows the available balance, lets the user pick one of the host
 * activity's bank cards from a bottom popup picker, and submits an amount. init resolves the
 * balance and the card labels, and clicks go through onClick to the picker, the card-binding
 * screen or userWithdraw. userWithdraw checks the amount against a 10 yuan minimum and the
 * balance, then sends the request on a background thread. The handler decrypts the reply and, on
 * success, subtracts the amount from the shown balance and stores the new balance in the activity,
 * which init reads first next time. A text watcher caps typed input at the balance.
 */
package com.ralvivio.xzyd.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.Card;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.ui.AddBankCardActivity;
import com.ralvivio.xzyd.ui.WithdrawChargeActivity;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.ralvivio.xzyd.widget.PickerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WithdrawFragment extends BaseFragment {

    private Button btn_withdraw;
    private TextView amount;
    private ClearEditText withdraw_money;
    /**
     * Card labels in the same order as the cards; the picker shows them by index.
     */
    private List<String> data = new ArrayList<String>();
    private List<Card> cards = new ArrayList<Card>();
    private TextView tv_withdraw;

    private PopupWindow pw;
    /**
     * The current pick, defaulting to the first card and changed by the picker listener.
     */
    private String selectBank;
    private String selectBankId;
    private double withdrawMoney;
    /**
     * Balance as text; it is both the figure shown and the maximum allowed amount.
     */
    private String money;
    private Dialog progressDialog;
    /**
     * Maps card id to label; keyString reads it in reverse to get the id of a picked label.
     */
    private Map<String, String> bankIds = new HashMap<String, String>();
    private Map<String, String> map;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.withdraw, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        map = UserInfo.getUserInfo(getActivity());
        amount = (TextView) getActivity().findViewById(R.id.amount);
        money = ((WithdrawChargeActivity) getActivity()).getUserAmount();
        // The balance set by an earlier withdrawal in the activity takes precedence over the
        // account amount, and "0.0" is the fallback when both are empty.
        if (!TextUtils.isEmpty(((WithdrawChargeActivity) getActivity()).getMoney())) {
            money = ((WithdrawChargeActivity) getActivity()).getMoney();
            amount.setText("￥" + ((WithdrawChargeActivity) getActivity()).getMoney() + "元");
        } else if (!TextUtils.isEmpty(money)) {
            amount.setText("￥" + money + "元");
        } else {
            amount.setText("￥0.0元");
            money = "0.0";//未取到余额时按显示的0.0元
        }
        tv_withdraw = (TextView) getActivity().findViewById(R.id.tv_withdraw);
        cards = ((WithdrawChargeActivity) getActivity()).getMyBankCards();
        if (cards.size() > 0) {
            data.clear();
            for (Card card : cards) {
                // Builds labels such as a bank name followed by "(尾号1234)" for a card number
                // ending in 1234.
                String endNo = card.getCardNo().substring(card.getCardNo().length() - 4) + ")";
                data.add(card.getBelongBank() + "(尾号" + endNo);
                bankIds.put(card.getId(), card.getBelongBank() + "(尾号" + endNo);
            }
            if (data.size() > 0) {
                selectBank = data.get(0);
                selectBankId = keyString(bankIds, data.get(0));
                tv_withdraw.setText(data.get(0));
            }
        } else {
            tv_withdraw.setText("请先绑定银行卡");
        }
        btn_withdraw = (Button) getActivity().findViewById(R.id.btn_withdraw);
        withdraw_money = (ClearEditText) getActivity().findViewById(R.id.withdraw_money);
        withdraw_money.addTextChangedListener(new MyTextWatcher());

        if (!TextUtils.isEmpty(money)) {
            // The minimum withdrawal is 10, so a balance of 10 or less, e.g. "10", disables both
            // the input and the button.
            if (Double.valueOf(money) <= 10) {
                withdraw_money.setEnabled(false);
                btn_withdraw.setEnabled(false);
            } else {
                btn_withdraw.setEnabled(true);
            }
        }

        tv_withdraw.setOnClickListener(this);
        btn_withdraw.setOnClickListener(this);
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
            // update_bank and confirm_bank exist only in the popup, so pw has been set by
            // getViewTip when they are clicked.
            case R.id.update_bank:
                pw.dismiss();
                startActivity(new Intent(getActivity(), AddBankCardActivity.class));
                break;
            case R.id.confirm_bank:
                pw.dismiss();
                // Only the text changes here, because the picker listener has already updated the
                // selected label and id.
                tv_withdraw.setText(selectBank);
                break;
            case R.id.tv_withdraw:
                showSelectItem();
                break;
            case R.id.btn_withdraw:
                userWithdraw();
                break;

            default:
                break;
        }
    }

    /**
     * 提现
     */
    private void userWithdraw() {
        // A lone "." is rejected before parsing because Double.valueOf would throw on it.
        if (TextUtils.isEmpty(withdraw_money.getText().toString().trim()) || ".".equals(withdraw_money.getText().toString().trim())) {
            ShowToastUtils.showShortMsg(getActivity(), "请输入提现金额");
        } else if (Double.valueOf(withdraw_money.getText().toString().trim()) < 10) {
            ShowToastUtils.showShortMsg(getActivity(), "最少提现10元");
        } else if (Double.valueOf(withdraw_money.getText().toString().trim()) > Double.valueOf(money)) {
            ShowToastUtils.showShortMsg(getActivity(), "最多提现：" + money + "元");
        } else {
            if (NetListener.isNetworkConnected(getActivity())) {
                progressDialog = DialogUtil.showRoundProcessDialog(getActivity());
                new Thread() {
                    public void run() {
                        // The handler ignores what; obj carries the still-encrypted reply string.
                        Message msg = handler.obtainMessage();
                        msg.obj = AppService.withdraw(map.get("id"), map.get("identification"),
                                DataEncryptDecrypt.encryptAsDoNet(selectBankId),
                                DataEncryptDecrypt.encryptAsDoNet(withdraw_money.getText().toString().trim()));
                        handler.sendMessage(msg);
                    }

                }.start();
            } else {
                ShowToastUtils.showShortMsg(getActivity(), "你的网络出现故障了");
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed before parsing, so it also closes when the reply fails.
            DialogUtil.closeRoundProcessDialog(progressDialog);
            String result = (String) msg.obj;
            try {
                // A null or undecodable reply lands in the catch block and shows the generic
                // failure message.
                JSONObject jsonObject = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    ShowToastUtils.showShortMsg(getActivity(), "操作成功，等待审核");
                    String amountText = amount.getText().toString().trim();
                    // Strips the leading "￥" and trailing "元" from the shown amount, e.g.
                    // "￥100.00元" gives 100.00, and 100.00 minus 30 gives 70.0, formatted as
                    // "70.00".
                    withdrawMoney = Double.parseDouble(amountText.substring(1, amountText.length() - 1))
                            - Double.valueOf(withdraw_money.getText().toString().trim());
                    money = String.format("%.2f", withdrawMoney);
                    ((WithdrawChargeActivity) getActivity()).setMoney(money);
                    amount.setText("￥" + money + "元");
                    // Clearing the input calls the watcher with an empty string, which it skips.
                    withdraw_money.setText("");
                } else {
                    ShowToastUtils.showShortMsg(getActivity(), jsonObject.getString("reason"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShowToastUtils.showShortMsg(getActivity(), "操作失败，请稍后再试");
            }
        }
    };

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An input above the balance, e.g. 500 with a balance of 50, is replaced by "50" with
            // the cursor at the end; that setText calls this method again, but the value then
            // equals the balance, so it does not repeat.
            if (!TextUtils.isEmpty(s) && !".".equals(s.toString())) {
                if (Double.parseDouble(s.toString()) > Double.valueOf(money)) {
                    withdraw_money.setText(money);
                    withdraw_money.setSelection(money.length());
                    ShowToastUtils.showShortMsg(getActivity(), "最多提现：" + money + "元");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Scans all entries and returns the first key whose value equals the label, or null if none
     * does; if two cards share a label, HashMap iteration order decides which id is returned.
     */
    public static String keyString(Map<String, String> map, String value) {
        List<String> keyList = new ArrayList<String>();
        for (String key : map.keySet()) {
            if (map.get(key).equals(value)) {
                keyList.add(key);
            }
        }
        return keyList.size() > 0 ? keyList.get(0) : null;
    }

    /**
     * 选择银行卡
     */
    private void showSelectItem() {
        // With no cards the user is sent to add one and the host activity is closed.
        if (cards.size() > 0) {
            View view = getViewTip(R.layout.select_bank);
            PickerView select_item = (PickerView) view.findViewById(R.id.select_item);
            TextView confirm_bank = (TextView) view.findViewById(R.id.confirm_bank);
            confirm_bank.setOnClickListener(this);
            TextView update_bank = (TextView) view.findViewById(R.id.update_bank);
            update_bank.setVisibility(View.VISIBLE);
            update_bank.setOnClickListener(this);
            select_item.setData(data);
            // The picker opens at the first label; the selection fields only change when the user
            // picks a label.
            select_item.setSelected(0);
            select_item.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    selectBank = text;
                    selectBankId = keyString(bankIds, text);
                }
            });
        } else {
            startActivity(new Intent(getActivity(), AddBankCardActivity.class));
            getActivity().finish();
        }

    }

    /**
     * Keeps the popup in pw so onClick can dismiss it, makes it focusable, and shows it at the
     * bottom of mainLayout; the background drawable lets touches outside close it.
     */
    private View getViewTip(int layoutId) {
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        pw = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new PaintDrawable());
        pw.showAtLocation((View) getActivity().findViewById(R.id.mainLayout), Gravity.BOTTOM, 0, 0);
        return view;
    }

}
