/*
 * Shows the ID-card fields passed in through the intent extra "key_idcard", with the head image
 * loaded from a local file, and closes when the retake button is tapped. onRequest posts form
 * parameters to a URL. A JSON reply whose "success" is true stores the returned person_name under
 * "key_personname", opens MainActivity2 with it, and closes this screen. Other replies, parse
 * errors and network failures hide the progress bar and show a toast. Pause and resume are
 * reported to the analytics agent.
 */
package com.ralvivio.xzyd.faceplusplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.faceplusplus.bean.IDCardBean;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class IDCardResultActivity extends Activity implements View.OnClickListener {
    private ImageView iconImage;

    private TextView infoText;

    /**
     * Read once in init and stays null when the extra is missing.
     */
    private IDCardBean idCardBean;

    /**
     * Created in init, so onRequest must not run before onCreate.
     */
    private AsyncHttpClient mAsyncHttpclient;

    private SharedUtil mSharedUtil;

    /**
     * Hidden in both request callbacks; nothing here makes it visible.
     */
    private ProgressBar mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfzdata_layout);
        init();
    }

    private void init() {
        mSharedUtil = new SharedUtil(this);
        mAsyncHttpclient = new AsyncHttpClient();
        iconImage = (ImageView) findViewById(R.id.sfzdata_layout_iconImage);
        infoText = (TextView) findViewById(R.id.sfzdata_layout_infoText);
        mBar = (ProgressBar) findViewById(R.id.sfzdata_layout_progressbar);
        findViewById(R.id.sfzdata_layout_againPhoto).setOnClickListener(this);
        // Returns null when the extra is absent, which selects the blank-label branch below.
        idCardBean = (IDCardBean) getIntent().getSerializableExtra("key_idcard");
        if (idCardBean != null) {
            String infoStr = "姓名: " + idCardBean.name + "   民族: " + idCardBean.race + "   性别: " + idCardBean.gender + "\n地址: " + idCardBean.address + "\n生日: " + idCardBean.birthday + "\n号码: " + idCardBean.id_card_number;
            infoText.setText(infoStr);
            ImageLoader.getInstance().displayImage("file://" + idCardBean.headImagePath, iconImage);
        } else {
            String infoStr = "姓名:     民族:     性别:  \n地址:  \n生日:  \n号码:  ";
            infoText.setText(infoStr);
        }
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
            case R.id.sfzdata_layout_againPhoto:
                // Finishing returns to the activity that started this one, where the card can be
                // photographed again.
                finish();
                break;
        }
    }

    public void onRequest(String url, RequestParams requestParams) {
        mAsyncHttpclient.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {
                mBar.setVisibility(View.GONE);
                // Decoded with the platform default charset.
                String successStr = new String(responseByte);
                Log.w("ceshi", "successStr===" + successStr);
                try {
                    JSONObject response = new JSONObject(successStr);
                    // The has() check sends a reply without "success" to the else branch instead
                    // of throwing, but a non-boolean value still throws and lands in the catch.
                    if (response.has("success") && response.getBoolean("success")) {
                        String resPersonName = response.getString("person_name");
                        ConUtil.showToast(IDCardResultActivity.this, "注册成功！");

                        Intent intent = new Intent(IDCardResultActivity.this, MainActivity2.class);
                        // The same name is sent under both keys.
                        intent.putExtra("faceid", resPersonName);
                        intent.putExtra("name", resPersonName);
                        mSharedUtil.saveStringValue("key_personname", resPersonName);
                        startActivity(intent);
                        // Finishing keeps Back from returning to this result screen.
                        finish();
                    } else {
                        // If "error" is absent, getString throws and the catch shows the generic
                        // failure toast instead.
                        ConUtil.showToast(IDCardResultActivity.this, response.getString("error") + "请重新拍摄！");
                    }
                } catch (Exception e) {
                    ConUtil.showToast(IDCardResultActivity.this, "注册失败，请重新注册！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mBar.setVisibility(View.GONE);
                ConUtil.showToast(IDCardResultActivity.this, "网络错误，请重新注册！");
            }
        });
    }
}
