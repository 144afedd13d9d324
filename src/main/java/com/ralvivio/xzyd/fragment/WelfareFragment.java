/*
 * Builds a three-page ViewPager of welfare sections with a row of page dots, plus apply buttons
 * that open ThreeCommonActivity with a state number. initView inflates the three page layouts,
 * looks up their controls and adds one dot per page. It also registers this fragment as the
 * pager's page listener and as the click listener of every button. onResume reloads the user info
 * map that startActivityByFlag checks. The flag field links the fund rows to the fund apply
 * button: tapping a row stores 1, 2 or 3 and highlights it, and the button proceeds only once one
 * is set.
 */
package com.ralvivio.xzyd.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.adapter.WelfareAdapter;
import com.ralvivio.xzyd.ui.LoginActivity;
import com.ralvivio.xzyd.ui.ThreeCommonActivity;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学子公益
 */
public class WelfareFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private TextView title;                     //标题
    private ImageView client;                   //在线客服
    private ViewPager viewPager;//创建viewPager
    private View fundation;
    private View agency;
    private View support;
    /**
     * Holds the page views in pager order: fundation, agency, support.
     */
    private List<View> views;
    /**
     * Refreshed in onResume; startActivityByFlag reads its mobile entry.
     */
    private Map<String, String> map;
    //圆点，显示当前那个视图
    private ImageView[] tips;
    //基金选择相关
    private RelativeLayout rl_come_true;
    private RelativeLayout rl_help_dream;
    private RelativeLayout rl_fundation_checkbox;
    private ImageView iv_come_true;
    private ImageView iv_help_dream;
    private ImageView iv_get_dream;
    //ibtn buttons
    private Button fundation_apply;
    private Button agency_apply;
    private Button support_apply;
    private int flag = 0;  //0未选择，1，2，3选中的基金，4，5其他申请

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_welfare, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // Clearing the selection on each setup means the fund apply button asks for a choice
        // again.
        flag = 0;
        // title and client come from the activity's layout, while the fund controls and apply
        // buttons below come from the inflated page views.
        client = (ImageView) getActivity().findViewById(R.id.client);
        title = (TextView) getActivity().findViewById(R.id.title);
        title.setText("学子公益");

        // Inflated without a parent and handed to the pager through WelfareAdapter.
        fundation = LayoutInflater.from(getActivity()).inflate(R.layout.welfare_fundation, null);
        agency = LayoutInflater.from(getActivity()).inflate(R.layout.welfare_agency, null);
        support = LayoutInflater.from(getActivity()).inflate(R.layout.welfare_support, null);
        //基金选择相关
        rl_come_true = (RelativeLayout) fundation.findViewById(R.id.rl_come_true);
        rl_help_dream = (RelativeLayout) fundation.findViewById(R.id.rl_help_dream);
        rl_fundation_checkbox = (RelativeLayout) fundation.findViewById(R.id.rl_fundation_checkbox);
        iv_come_true = (ImageView) fundation.findViewById(R.id.iv_come_true);
        iv_help_dream = (ImageView) fundation.findViewById(R.id.iv_help_dream);
        iv_get_dream = (ImageView) fundation.findViewById(R.id.iv_get_dream);
        //初始化几个按钮
        fundation_apply = (Button) fundation.findViewById(R.id.fundation_apply);
        agency_apply = (Button) agency.findViewById(R.id.agency_apply);
        support_apply = (Button) support.findViewById(R.id.support_apply);

        views = new ArrayList<View>();
        views.add(fundation);
        views.add(agency);
        views.add(support);

        //获得圆点
        ViewGroup group = (ViewGroup) getActivity().findViewById(R.id.viewGroup);
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        // One dot per page; dot 0 starts checked to match the pager's first page.
        tips = new ImageView[views.size()];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.dot_checked);
            } else {
                tips[i].setBackgroundResource(R.drawable.dot_uncheck);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 5;//为了方便直接设成一样的了
            params.rightMargin = 5;
            group.addView(imageView, params);//把小圆点加入到下面的容器中

        }

        //适配一下
        viewPager.setAdapter(new WelfareAdapter(views));
        //绑定一个焦点改变的事件
        viewPager.setOnPageChangeListener(this);

        //绑定点击事件
        //基金选择相关
        rl_come_true.setOnClickListener(this);
        // The fragment handles clicks for all seven views, and onClick tells them apart by id.
        fundation_apply.setOnClickListener(this);
        agency_apply.setOnClickListener(this);
        support_apply.setOnClickListener(this);
        rl_help_dream.setOnClickListener(this);
        rl_fundation_checkbox.setOnClickListener(this);
        client.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //统计fragment用法
        MobclickAgent.onPageStart("MainActivityScreen"); //统计页面
        map = null;
        // Reloaded on every resume, so a login completed in another screen is seen when the user
        // returns.
        map = UserInfo.getUserInfo(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("MainActivityScreen");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int index, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int selectItems) {

        // The modulo keeps the index within the three dots; positions 0 to 2 are unchanged, and a
        // position of 4 would map to 1.
        selectItems = selectItems % views.size();
        setImageBackground(selectItems);
    }

    /**
     * 显示当前的图片
     */
    private void setImageBackground(int selectItems) {
        //初始化
        for (int i = 0; i < tips.length; i++) {
            //选中设置圆点的值
            if (i == selectItems) {
                // Exactly one dot, the one at selectItems, gets the checked drawable; all the
                // others are reset to unchecked.
                tips[i].setBackgroundResource(R.drawable.dot_checked);
            } else {//没有选中
                tips[i].setBackgroundResource(R.drawable.dot_uncheck);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The fund rows only record and highlight a choice, which the fund apply button then
        // needs. The agency and support buttons go straight on with states 4 and 5.
        switch (v.getId()) {
            case R.id.client:                   //在线客服
                StartChatToClient.startChat(getActivity());
                break;
            case R.id.agency_apply:             //我要申请
                startActivityByFlag(4);
                break;
            case R.id.rl_come_true:             //基金选择相关
                judgeImageViewStatus(1);
                break;
            case R.id.rl_help_dream:            //基金选择相关
                judgeImageViewStatus(2);
                break;
            case R.id.rl_fundation_checkbox:    //基金选择相关
                judgeImageViewStatus(3);
                break;
            case R.id.fundation_apply:          //我要申请，基金
                // flag stays 0 until a fund row is tapped, so without a choice a toast is shown
                // instead.
                if (flag == 1 || flag == 2 || flag == 3) {
                    startActivityByFlag(flag);
                } else {
                    ShowToastUtils.showShortMsg(getActivity(), "请选择一种基金");
                }

                break;
            case R.id.support_apply:
                startActivityByFlag(5);
                break;
        }
    }

    /**
     * 根据flag得到那个页面
     */
    private void startActivityByFlag(int state) {
        // A non-empty mobile entry is treated as logged in; otherwise LoginActivity opens and the
        // state is dropped.
        if (!TextUtils.isEmpty(map.get("mobile"))) {
            Intent intent = new Intent(getActivity(), ThreeCommonActivity.class);
            // ThreeCommonActivity receives the value, 1 to 5, as an int extra named state.
            intent.putExtra("state", state);
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * 根据选中的基金设置选中状态
     */
    private void judgeImageViewStatus(int flag) {
        // The parameter shadows the field, so this.flag holds the stored selection; values other
        // than 1 to 3 change nothing.
        if (flag == 1) {
            this.flag = 1;
            // Arguments follow row order: come-true, help-dream, then the checkbox row. The chosen
            // row gets the welfare_fundation color and the checked drawable, and the other two get
            // white and unchecked.
            setBackgroundStatus(R.color.welfare_fundation, R.color.white, R.color.white,
                    R.drawable.fundation_checkbox_checked, R.drawable.fundation_checkbox, R.drawable.fundation_checkbox);
        } else if (flag == 2) {
            this.flag = 2;
            setBackgroundStatus(R.color.white, R.color.welfare_fundation, R.color.white,
                    R.drawable.fundation_checkbox, R.drawable.fundation_checkbox_checked, R.drawable.fundation_checkbox);
        } else if (flag == 3) {
            this.flag = 3;
            setBackgroundStatus(R.color.white, R.color.white, R.color.welfare_fundation,
                    R.drawable.fundation_checkbox, R.drawable.fundation_checkbox, R.drawable.fundation_checkbox_checked);
        }
    }

    /**
     * 设置背景状态
     */
    private void setBackgroundStatus(int comeTrueColor, int helpDreamColor, int getDreamColor, int comeTrueCheckbox, int helpDreamCheckbox, int getDreamCheckbox) {
        // Background colors are resolved from their resource ids here, while the checkbox
        // drawables are applied directly by id.
        rl_come_true.setBackgroundColor(getResources().getColor(comeTrueColor));
        rl_help_dream.setBackgroundColor(getResources().getColor(helpDreamColor));
        rl_fundation_checkbox.setBackgroundColor(getResources().getColor(getDreamColor));

        iv_come_true.setBackgroundResource(comeTrueCheckbox);
        iv_help_dream.setBackgroundResource(helpDreamCheckbox);
        iv_get_dream.setBackgroundResource(getDreamCheckbox);
    }
}
