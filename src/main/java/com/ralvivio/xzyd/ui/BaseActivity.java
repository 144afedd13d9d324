package com.ralvivio.xzyd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.service.AppService;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 所有页面的基类：点击监听，图片加载
 * */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the application context, so the static field does not keep this activity alive.
		AppService.context = getApplicationContext();
		// ImageLoader is a singleton and every activity's onCreate passes through here, so it is
		// configured only once.
		if (!imageLoader.isInited()) {
			//图片地址与接口一样跟随 xzyd.server 设置
			imageLoader.init(new ImageLoaderConfiguration.Builder(this)
					.imageDownloader(new BaseImageDownloader(this) {
						@Override
						protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
							return super.createConnection(AppService.serverUrl(url), extra);
						}
					}).build());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//标题栏的返回按钮只有图片：显示时同时显示"返回"二字
		View backText = findViewById(R.id.back_text);
		if (backText != null) {
			// onPostCreate runs after the subclass onCreate has set the back button's visibility,
			// so the text copies its final state.
			backText.setVisibility(findViewById(R.id.back).getVisibility());
		}
	}

	@Override
	public void onClick(View v) {
	}
}
