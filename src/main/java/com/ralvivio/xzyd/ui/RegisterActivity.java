/*
 * Registration screen: the user enters a phone number, a verification code, a QQ value and a
 * password, and each request to the server runs on a background thread. Three requests share one
 * Handler and are told apart by msg.what: 1 registers, 2 asks for a code, and 3 checks the mobile
 * number once 11 characters are typed. Every request encrypts its inputs with encryptAsDoNet. The
 * handler decrypts the reply with decryptDoNet, parses it as JSON and passes the success flag to
 * setShowResult, which enables or disables the send-code button, starts a VerifyCodeBg, finishes
 * the screen, or toasts the server's info or reason text.
 */
package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.utils.VerifyCodeBg;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private ImageView back;
    private TextView have_account;
    private Button send_code, btn_register;
    private ClearEditText telephone, cet_code, qq, psd;
    private VerifyCodeBg code;
    private Dialog progressDialog;
    /**
     * User info read once in initView; only its "mobile" entry is used here, to decide whether the
     * have-account link is shown.
     */
    private Map<String, String> map;
    /**
     * Holds the "gift" extra; RegisterGiftActivity sets it to "RegisterGiftActivity", and only
     * that value makes the have-account link open LoginActivity.
     */
    private String isStartLogin;
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Empty text, for example after the field is cleared, changes nothing, so the send
            // button keeps whatever state the last check left it in.
            if (!TextUtils.isEmpty(s)) {
                // At 11 or more characters the number is checked on the server, so typing the 11th
                // digit starts a state-3 request and every further edit at that length starts
                // another. Below 11 the button is disabled at once, without a request.
                if (s.toString().length() >= 11) {
                    verifyMobile();
                } else {
                    send_code.setEnabled(false);
                    send_code.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.recode_btn_bg));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initView();
    }

    private void initView() {
        map = UserInfo.getUserInfo(this);
        PushAgent.getInstance(this).onAppStart();
        back = (ImageView) findViewById(R.id.back);
        have_account = (TextView) findViewById(R.id.have_account);
        send_code = (Button) findViewById(R.id.send_code);
        // The button stays disabled until a state-3 check succeeds, so a code can only be
        // requested for a number the server has accepted.
        send_code.setEnabled(false);
        btn_register = (Button) findViewById(R.id.btn_register);
        telephone = (ClearEditText) findViewById(R.id.telephone);
        cet_code = (ClearEditText) findViewById(R.id.cet_code);
        qq = (ClearEditText) findViewById(R.id.qq);
        psd = (ClearEditText) findViewById(R.id.psd);
        isStartLogin = getIntent().getStringExtra("gift");

        // The link is hidden when the stored user info already has a mobile number.
        if (!TextUtils.isEmpty(map.get("mobile"))) {
            have_account.setVisibility(View.GONE);
        } else {
            have_account.setVisibility(View.VISIBLE);
        }

        back.setOnClickListener(this);
        have_account.setOnClickListener(this);
        send_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        telephone.addTextChangedListener(watcher);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // code is only assigned after a successful state-2 reply, hence the null check.
        if (code != null) {
            code.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.have_account:
                // There is no break here. After LoginActivity is opened, which happens only when
                // this screen was launched from RegisterGiftActivity, control falls through to
                // finish(), so the link always closes this screen.
                if ("RegisterGiftActivity".equals(isStartLogin)) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            case R.id.back:
                finish();
                break;
            case R.id.send_code:
                sendVerifyCode();
                break;
            case R.id.btn_register:
                register();
                break;

            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This runs for every reply, including state-3 checks, which open no dialog of their
            // own.
            DialogUtil.closeRoundProcessDialog(progressDialog);
            String result = (String) msg.obj;
            JSONObject json = null;
            boolean success = false;
            // If decryption or parsing fails, json stays null and success stays false.
            // setShowResult then takes its failure branch, where reading "reason" from the null
            // json throws and is caught there, so only the network toast is shown.
            try {
                json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
                success = json.getBoolean("success");
            } catch (Exception e) {
                e.printStackTrace();
                ShowToastUtils.showShortMsg(RegisterActivity.this, "你的网络出现故障了");
            }
            switch (msg.what) {
                case 1:
                    setShowResult(1, success, json);
                    break;
                case 2:
                    setShowResult(2, success, json);
                    break;
                case 3:
                    setShowResult(3, success, json);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * state is the msg.what of the request. On success, state 2 starts a VerifyCodeBg built with
     * 60000 and 1000 on send_code, and state 1 finishes the screen; both then toast "info". State
     * 3 enables send_code and returns without a toast. On failure, state 3 disables send_code
     * again, and every state toasts "reason".
     */
    private void setShowResult(int state, boolean success, JSONObject json) {
        try {
            if (success) {
                if (state == 2) {
                    code = new VerifyCodeBg(60000, 1000, this, send_code);
                    code.start();
                } else if (state == 1) {
                    finish();
                } else if (state == 3) {
                    send_code.setEnabled(true);
                    send_code.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.code_btn_bg));
                    return;
                }
                // Reached for states 1 and 2. For state 1 the toast still shows, because finish()
                // only schedules the activity to close.
                ShowToastUtils.showShortMsg(RegisterActivity.this, json.getString("info"));
            } else {
                if (state == 3) {
                    send_code.setEnabled(false);
                    send_code.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.recode_btn_bg));
                }
                ShowToastUtils.showShortMsg(RegisterActivity.this, json.getString("reason"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     */
    private void register() {
        // All four fields must be non-empty. No length or format check is made here; the server
        // decides.
        if (!TextUtils.isEmpty(telephone.getText().toString())
                && !TextUtils.isEmpty(cet_code.getText().toString())
                && !TextUtils.isEmpty(qq.getText().toString())
                && !TextUtils.isEmpty(psd.getText().toString())) {
            if (NetListener.isNetworkConnected(this)) {
                progressDialog = DialogUtil.showRoundProcessDialog(this);
                // The network call runs off the main thread and hands its raw reply to handler,
                // which processes it on the main thread.
                new Thread() {
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        // Each field is encrypted before AppService.register is called, and the
                        // reply stays encrypted until handleMessage decrypts it.
                        msg.obj = AppService.register(
                                DataEncryptDecrypt.encryptAsDoNet(telephone.getText().toString()),
                                DataEncryptDecrypt.encryptAsDoNet(cet_code.getText().toString()),
                                DataEncryptDecrypt.encryptAsDoNet(qq.getText().toString()),
                                DataEncryptDecrypt.encryptAsDoNet(psd.getText().toString()));
                        handler.sendMessage(msg);
                    }
                }.start();
            } else {
                ShowToastUtils.showShortMsg(RegisterActivity.this, "你的网络出现故障了");
            }
        } else {
            ShowToastUtils.showShortMsg(RegisterActivity.this, "请填写完整信息");
        }

    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // This emptiness check matters when a checked number is cleared. The watcher ignores empty
        // text, so the button stays enabled, and this toast is what stops the request.
        if (TextUtils.isEmpty(telephone.getText().toString())) {
            ShowToastUtils.showShortMsg(RegisterActivity.this, "请输入手机号码");
        } else {
            if (NetListener.isNetworkConnected(this)) {
                progressDialog = DialogUtil.showRoundProcessDialog(this);
                new Thread() {
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        // This is the same AppService.getVerifyCode call that verifyMobile makes,
                        // with only the action in the URL differing (getcode here, checkmobile
                        // there). The reply is handled as state 2.
                        msg.obj = AppService.getVerifyCode(
                                DataEncryptDecrypt.encryptAsDoNet(telephone.getText().toString()),
                                "http://www.api.example/Api/Users/Users.ashx?action=getcode");
                        handler.sendMessage(msg);
                    }
                }.start();
            } else {
                ShowToastUtils.showShortMsg(RegisterActivity.this, "你的网络出现故障了");
            }
        }
    }

    /**
     * 验证手机号码
     */
    private void verifyMobile() {
        // No progress dialog is opened here, so the check runs quietly while the user types.
        if (!TextUtils.isEmpty(telephone.getText().toString())) {
            if (NetListener.isNetworkConnected(this)) {
                new Thread() {
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = AppService.getVerifyCode(
                                DataEncryptDecrypt.encryptAsDoNet(telephone.getText().toString()),
                                "http://www.api.example/Api/Users/Users.ashx?action=checkmobile");
                        handler.sendMessage(msg);
                    }
                }.start();
            } else {
                ShowToastUtils.showShortMsg(RegisterActivity.this, "你的网络出现故障了");
            }
        }
    }

}
