/*
 * Compares a camera selfie with the ID card head image through the FaceID compare endpoint.
 * startMainActivity passes an IDCardBean under "key_idcard", and onCreate opens the camera at
 * once. A successful capture runs doCompare, which posts both files; on a good reply it fills the
 * bean's confidence, three thresholds and selfie path, then hands the bean to
 * LivenessResultActivity. Every error after the request is sent goes through verifyFail, so the
 * flow ends on that result screen either way.
 */
package com.ralvivio.xzyd.faceplusplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.faceplusplus.bean.IDCardBean;
import com.ralvivio.xzyd.ui.BaseActivity;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸比对：用相机自拍，由Face++与身份证头像比对，结果交给 LivenessResultActivity
 */
public class MainActivity2 extends BaseActivity {
	private static final int SELECT_CAMERO = 101;
	private IDCardBean mIDCard;
	private String cameraPhotoPath;
	private RelativeLayout mBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liveness_layout);
		mIDCard = (IDCardBean) getIntent().getSerializableExtra("key_idcard");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.client).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("活体检测");
		findViewById(R.id.liveness_layout_photoBtn).setOnClickListener(this);
		mBar = (RelativeLayout) findViewById(R.id.liveness_layout_progressbarRel);
		intoCamera();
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
		case R.id.liveness_layout_photoBtn:
			intoCamera();
			break;
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void intoCamera() {
		cameraPhotoPath = ConUtil.startCamera(this, SELECT_CAMERO);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the camera closes this screen without comparing.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		doCompare();
	}

	/**
	 * 自拍照(image)与身份证头像(image_ref)比对，回答 {"confidence", "thresholds": {"1e-3", "1e-4", "1e-5"}} 或 {"error"}
	 */
	private void doCompare() {
		// The progress overlay is hidden again only when a file cannot be opened; otherwise it
		// stays until the activity finishes.
		mBar.setVisibility(View.VISIBLE);
		try {
			String url = Util.API_HOST + "/faceid/v1/compare";
			RequestParams rParams = new RequestParams();
			rParams.put("api_key", Util.API_KEY);
			rParams.put("api_secret", Util.API_SECRET);
			// RequestParams.put with a File throws FileNotFoundException when the file does not
			// exist, for example if the camera never wrote cameraPhotoPath; that case lands in the
			// catch below.
			rParams.put("image_ref", new File(mIDCard.headImagePath));
			rParams.put("image", new File(cameraPhotoPath));

			new AsyncHttpClient().post(url, rParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {
					try {
						JSONObject jObject = new JSONObject(new String(responseByte));
						// A reply carrying "error" counts as a failure, and the server's message
						// is shown before the result screen.
						if (jObject.has("error")) {
							verifyFail(jObject.getString("error") + "，请重新验证！");
							return;
						}
						// 误识率千分之一的阈值为 threshold(判断通过)，万分之一为 tenThreshold，十万分之一为 hundredThreshold
						JSONObject thresholds = jObject.getJSONObject("thresholds");
						mIDCard.confidence = jObject.getDouble("confidence");
						mIDCard.threshold = thresholds.getDouble("1e-3");
						mIDCard.tenThreshold = thresholds.getDouble("1e-4");
						mIDCard.hundredThreshold = thresholds.getDouble("1e-5");
						mIDCard.bestImgpath = cameraPhotoPath;
						// Only the 1e-3 threshold decides. For example, confidence 70 with
						// thresholds 65, 72 and 78 counts as success even though it is below the
						// stricter two.
						LivenessResultActivity.startActivity(MainActivity2.this,
								mIDCard.confidence >= mIDCard.threshold ? R.string.verify_success
										: R.string.liveness_detection_failed, mIDCard);
						finish();
					} catch (JSONException e) {
						verifyFail("验证失败，请重新验证！");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					verifyFail("验证失败，请重新验证！");
				}
			});
		} catch (FileNotFoundException e) {
			mBar.setVisibility(View.GONE);
			ConUtil.showToast(this, "未找到图片，请重新拍摄");
		}
	}

	/**
	 * Shows the message, opens the result screen with the failure text and the bean as filled so
	 * far, and closes this screen.
	 */
	private void verifyFail(String content) {
		ConUtil.showToast(this, content);
		LivenessResultActivity.startActivity(this, R.string.liveness_detection_failed, mIDCard);
		finish();
	}

	/**
	 * Starts without a request code, so the caller gets no result; the outcome is shown by
	 * LivenessResultActivity.
	 */
	public static void startMainActivity(Context context, IDCardBean idcard) {
		Intent intent = new Intent(context, MainActivity2.class);
		intent.putExtra("key_idcard", idcard);
		context.startActivity(intent);
	}
}
