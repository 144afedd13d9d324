/*
 * Promotional screen whose two register buttons open RegisterActivity with the "gift" extra set to
 * "RegisterGiftActivity"; that extra lets RegisterActivity's have-account link open LoginActivity.
 * At start it sets the title, shows the back button and colours part of each of two layout texts
 * red. The client icon opens a chat through StartChatToClient.
 */
package com.ralvivio.xzyd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.utils.SetFontColorAndBound;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class RegisterGiftActivity extends BaseActivity {
    private ImageView client, back;
    private TextView title, tv_first, tv_second;
    private Button btn_register, btn_register2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_gift);
        initView();
    }

    private void initView() {
        PushAgent.getInstance(this).onAppStart();
        client = (ImageView) findViewById(R.id.client);
        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("注册有礼");
        tv_first = (TextView) findViewById(R.id.tv_first);
        tv_second = (TextView) findViewById(R.id.tv_second);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register2 = (Button) findViewById(R.id.btn_register2);

        // The span bounds passed are the indexes of the first "A" and the first "使" in the trimmed
        // text; indexOf gives -1 for a character that is absent.
        CharSequence s = SetFontColorAndBound.setFontColor(getResources()
                        .getColor(R.color.red), tv_first.getText().toString().trim(),
                tv_first.getText().toString().trim().indexOf("A"), tv_first.getText().toString().trim()
                        .indexOf("使"));
        // BufferType.SPANNABLE keeps the colour span on the displayed text.
        tv_first.setText(s, TextView.BufferType.SPANNABLE);
        // Same colouring for tv_second, bounded by the first "新" and the first "，".
        s = SetFontColorAndBound.setFontColor(getResources().getColor(
                        R.color.red), tv_second.getText().toString().trim(),
                tv_second.getText().toString().trim().indexOf("新"), tv_second.getText()
                        .toString().trim().indexOf("，"));
        tv_second.setText(s, TextView.BufferType.SPANNABLE);

        back.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_register2.setOnClickListener(this);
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
            case R.id.btn_register:
            // Both buttons share one case and so behave identically.
            case R.id.btn_register2:
                Intent intent = new Intent(this,RegisterActivity.class);
                // RegisterActivity compares this value as a plain string, so both classes must use
                // exactly the same text.
                intent.putExtra("gift", "RegisterGiftActivity");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
