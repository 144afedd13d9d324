/*
 * Screen for resetting the phone service password. It reuses the authority layout and relabels its
 * title, button and field text. The phone field is filled from the decrypted stored mobile and
 * locked, while the resetpwd, token and website extras decide what is shown and what is sent.
 * Resend (state 1) and confirm (state 2) both go through reset, which calls AppService on a
 * background thread and posts the encrypted reply to handler. The handler decrypts it,
 * setShowResult reads the JSON "type", and setCommonResult either toasts, sends the user back to
 * telephone verification, or finishes.
 */
package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.SetEditTextDrawable;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

import org.json.JSONObject;

public class ResetServerPsdActivity extends BaseActivity {
    private ImageView client, back;
    private TextView title, forget_server_psd, tv_psd;
    private ClearEditText phone, verify_code, et_psd;
    private LinearLayout ll_server_psd, ll_tip;
    private Button btn_confirm, btn_send_code;
    /**
     * These are extras from the launching Intent. resetpwd is compared with "1" and "2"; token and
     * website are only passed on, encrypted, to the server.
     */
    private String resetpwd, token, website;
    private Dialog progressDialog;
    /**
     * Stored user info. Its "mobile" entry fills the phone field, and its "id" and
     * "identification" go unencrypted into every request.
     */
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authority);
        initView();
    }

    private void initView() {
        PushAgent.getInstance(this).onAppStart();
        map = UserInfo.getUserInfo(this);
        client = (ImageView) findViewById(R.id.client);
        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("重置手机服务密码");
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setText("重置服务密码");
        tv_psd = (TextView) findViewById(R.id.tv_psd);
        tv_psd.setText("新的服务密码:");
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_send_code.setText("重发验证码");
        forget_server_psd = (TextView) findViewById(R.id.forget_server_psd);
        forget_server_psd.setVisibility(View.GONE);
        ll_server_psd = (LinearLayout) findViewById(R.id.ll_server_psd);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        ll_tip.setVisibility(View.GONE);
        phone = (ClearEditText) findViewById(R.id.phone);
        // The stored mobile is held encrypted, hence decryptDoNet before display.
        phone.setText(DataEncryptDecrypt.decryptDoNet(map.get("mobile")));
        SetEditTextDrawable.setEditTextDrawableRight(this,phone);
        // The field is made neither focusable nor enabled, so the number cannot be edited.
        // Requests do not read this field; they use the map entries.
        phone.setFocusable(false);
        phone.setEnabled(false);
        et_psd = (ClearEditText) findViewById(R.id.et_psd);
        verify_code = (ClearEditText) findViewById(R.id.verify_code);
        resetpwd = getIntent().getStringExtra("resetpwd");
        token = getIntent().getStringExtra("token");
        website = getIntent().getStringExtra("website");

        // "1" hides the new-password row and "2" shows it; any other value leaves the row as the
        // layout inflated it.
        if ("1".equals(resetpwd)) {
            ll_server_psd.setVisibility(View.GONE);
        } else if ("2".equals(resetpwd)) {
            ll_server_psd.setVisibility(View.VISIBLE);
        }
        back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.client:
                StartChatToClient.startChat(this);
                break;
            case R.id.btn_send_code:
                // Resending uses state 1 and checks no fields.
                reset(1);
                break;
            case R.id.btn_confirm:
                resetServerPsd();
                break;
            default:
                break;
        }
    }

    /**
     * 重置服务密码
     */
    private void resetServerPsd() {
        // The code is always required, and a new password only when resetpwd is "2". With any
        // other resetpwd value, a filled-in code leads to no request at all.
        if (!TextUtils.isEmpty(verify_code.getText().toString())) {
            if ("1".equals(resetpwd)) {
                reset(2);
            } else if ("2".equals(resetpwd)) {
                if (!TextUtils.isEmpty(et_psd.getText().toString())) {
                    reset(2);
                } else {
                    ShowToastUtils.showShortMsg(this, "请输入新的服务密码");
                }
            }
        } else {
            ShowToastUtils.showShortMsg(this, "请输入动态密码");
        }
    }

    /**
     * 重置
     */
    private void reset(final int state) {
        if (NetListener.isNetworkConnected(this)) {
            progressDialog = DialogUtil.showRoundProcessDialog(this);
            new Thread() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = state;
                    // State 1 sends no code or password, only id, identification, and the
                    // encrypted token and website.
                    if (state == 1) {
                        msg.obj = AppService.resetServerPsd(
                                "https://www.api.example/Api/Users/Users.ashx?action=checkinfosave7",
                                map.get("id"),
                                map.get("identification"),
                                DataEncryptDecrypt.encryptAsDoNet(token), DataEncryptDecrypt.encryptAsDoNet(website));
                    } else if (state == 2) {
                        // State 2 adds the encrypted new password and code. With resetpwd "1" the
                        // password field is hidden, yet its text, possibly empty, is still
                        // encrypted and sent.
                        msg.obj = AppService.resetServerPsdWithCode(
                                map.get("id"),
                                map.get("identification"),
                                DataEncryptDecrypt.encryptAsDoNet(token), DataEncryptDecrypt.encryptAsDoNet(website),
                                DataEncryptDecrypt.encryptAsDoNet(et_psd.getText().toString()),
                                DataEncryptDecrypt.encryptAsDoNet(verify_code.getText().toString()));
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // An empty or null reply closes the dialog and shows the network toast without any
            // parsing.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
                    boolean success = json.getBoolean("success");
                    switch (msg.what) {

                        case 1:
                            setShowResult(1, success, json);
                            break;
                        case 2:
                            setShowResult(2, success, json);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // On a decryption or parse failure setShowResult never runs, so the dialog is
                    // closed here.
                    e.printStackTrace();
                    DialogUtil.closeRoundProcessDialog(progressDialog);
                    ShowToastUtils.showShortMsg(ResetServerPsdActivity.this, "你的网络出现故障了");
                }
            } else {
                DialogUtil.closeRoundProcessDialog(progressDialog);
                ShowToastUtils.showShortMsg(ResetServerPsdActivity.this, "你的网络出现故障了");
            }
        }
    };

    /**
     * 显示结果
     */
    private void setShowResult(int state, boolean success, JSONObject json) {
        try {
            if (success) {
                // "type" is read only on success. If it is missing, the exception lands in the
                // catch below, which closes the dialog and shows the network toast.
                int type = json.getInt("type");
                // Both states are handled alike and the outcome depends on type alone; for
                // example, type 2 after a resend toasts that the code was sent.
                if (state == 1) {
                    setCommonResult(type);
                } else if (state == 2) {
                    setCommonResult(type);
                }
            } else {
                ShowToastUtils.showShortMsg(this, json.getString("reason"));
            }
            // The dialog is closed after setCommonResult, so it is closed even when the screen has
            // just finished.
            if (progressDialog != null) {
                DialogUtil.closeRoundProcessDialog(progressDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.closeRoundProcessDialog(progressDialog);
            ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
        }
    }



    /**
     * 通用结果显示
     */
    private void setCommonResult(int type) {
        // -1 opens TelephoneVerifyActivity, sets result code 1 and finishes; 1 toasts success and
        // finishes; 2 toasts that the dynamic password was sent. Any other value does nothing.
        if (type == -1) {
            ShowToastUtils.showShortMsg(this, "30000错误,需要重新开始采集信息");
            startActivity(new Intent(this,
                    TelephoneVerifyActivity.class));
            // setResult is called before finish so that the caller receives result code 1.
            setResult(1);
            finish();
        } else if (type == 1) {
            ShowToastUtils.showShortMsg(this, "重置服务密码成功");
            finish();
        } else if (type == 2) {
            ShowToastUtils.showShortMsg(this, "动态密码已发送，请查看");
        }
    }
}
