/*
 * Information screen for two kinds of application, chosen by the int extra "state": 3 shows the
 * scholarship picture, proof label and title, and 2 the stipend ones. Any other value, including
 * the default 0 when the extra is missing, leaves the layout's own picture and text. Only back,
 * which finishes the screen, and the client icon, which opens a chat, respond to clicks.
 */
package com.ralvivio.xzyd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ScholarStipendActivity extends BaseActivity {
    private TextView prove, title;
    private ImageView client, back, pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scholarstipend);
        initView();
    }

    private void initView() {
        PushAgent.getInstance(this).onAppStart();
        client = (ImageView) findViewById(R.id.client);
        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        prove = (TextView) findViewById(R.id.prove);
        title = (TextView) findViewById(R.id.title);
        pic = (ImageView) findViewById(R.id.pic);

        // When the extra is absent the default 0 matches neither branch below.
        int state = getIntent().getIntExtra("state", 0);
        if (state == 3) {
            pic.setImageResource(R.drawable.scholarship_pic);
            prove.setText("奖励证明");
            title.setText("奖梦金申请");
        } else if (state == 2) {
            pic.setImageResource(R.drawable.stipend_pic);
            prove.setText("贫困证明");
            title.setText("助梦金申请");
        }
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

    @Override
    public void onClick(View v) {
        // prove and pic get no click listener here, so only back and client reach this switch.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.client:
                StartChatToClient.startChat(this);
                break;
            default:
                break;
        }
    }
}
