/*
 * Photographs one side of an ID card and returns it to the caller. startResultMe passes the side
 * as 0 or 1, and onCreate opens the camera at once through ConUtil.startCamera, keeping the target
 * path. onActivityResult decodes that file and returns it as JPEG bytes under "idcardImg" with
 * "side"; for side 0 it adds a cropped "portraitImg". A cancelled camera cancels this activity
 * too, while an unreadable file leaves the screen open so the photo button can retry.
 */
package com.ralvivio.xzyd.faceplusplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.megvii.idcardquality.bean.IDCardAttr;
import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.ui.BaseActivity;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

/**
 * 用相机拍摄身份证的一面，返回 side(0正面、1反面)、idcardImg(照片)，正面另返回 portraitImg(头像区域)
 */
public class IDCardScanActivity extends BaseActivity {
	private static final int SELECT_CAMERO = 101;
	private int side;
	private String cameraPhotoPath;

	public static void startResultMe(Activity activity, IDCardAttr.IDCardSide side, int requestCode) {
		Intent intent = new Intent(activity, IDCardScanActivity.class);
		intent.putExtra("side", side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT ? 0 : 1);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcardscan_layout);
		// Defaults to 0, so a launch without the extra behaves as the front side.
		side = getIntent().getIntExtra("side", 0);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.client).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(side == 0 ? "拍摄身份证正面" : "拍摄身份证反面");
		findViewById(R.id.idcardscan_layout_photoBtn).setOnClickListener(this);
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
		case R.id.idcardscan_layout_photoBtn:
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
		// Any non-OK camera result, including the user backing out, returns RESULT_CANCELED to the
		// caller.
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(cameraPhotoPath);
		if (bitmap == null) {
			ConUtil.showToast(this, "未找到图片，请重新拍摄");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("side", side);
		intent.putExtra("idcardImg", toJpeg(bitmap));
		if (side == 0) {
			// 头像在身份证正面的右侧：取宽的 3/5 到 19/20、高的 1/10 到 4/5
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Example for a 1000x600 photo: x starts at 600, y at 60, width 350, height 420, so
			// the crop spans x 600–950 and y 60–480.
			intent.putExtra("portraitImg", toJpeg(Bitmap.createBitmap(bitmap, w * 3 / 5, h / 10, w * 7 / 20, h * 7 / 10)));
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Encodes at quality 100 into a byte array that goes straight into the result Intent.
	 */
	private byte[] toJpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
