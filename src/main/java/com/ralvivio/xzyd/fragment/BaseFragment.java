/*
 * onCreate puts the application context into the static AppService.context for service calls; the
 * empty onClick lets subclasses pass themselves as listeners and override it.
 */
package com.ralvivio.xzyd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralvivio.xzyd.service.AppService;

/**
 * 所有碎片的基类：点击监听
 * */
public class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppService.context = getActivity().getApplicationContext();
	}

	@Override
	public void onClick(View v) {
	}
}
