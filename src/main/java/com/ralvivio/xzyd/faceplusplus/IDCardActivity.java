/*
 * Lets the user photograph both sides of an ID card, read them by OCR and move on once a valid ID
 * number is known. Tapping a card image opens IDCardScanActivity. onActivityResult shows the
 * returned image, and getImagePath saves it on a worker thread, then on the UI thread uploads it
 * through GrantApplyPicAsyncTask and sends it to the OCR endpoint in doOCR. The OCR reply fills
 * the shared idCardBean, which the recognize button hands on through tryGotoResult. isAgainScan
 * clears one side whenever a scan starts or recognition fails.
 */
package com.ralvivio.xzyd.faceplusplus;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.megvii.idcardquality.bean.IDCardAttr;
import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.faceplusplus.bean.IDCardBean;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.GrantApplyPicAsyncTask;
import com.ralvivio.xzyd.ui.BaseActivity;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class IDCardActivity extends BaseActivity implements View.OnClickListener,
		DialogUtil.DoialogCameraListener {
	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int SELECT_PHOTO = 100;
	private static final int SELECT_CAMERO = 101;
	private static final int SELECT_IDCARDSCAN = 102;
	private ImageView mBackImage;
	private ImageView mFrontImage;
	private String mBackImagePath;
	private String mFrontImagePath;
	private RelativeLayout mBar;
	private String cameraPhotoPath;
	/**
	 * Upload category read by uploadPictureToMyselfServer: "1" after a front image is saved, "17"
	 * after a back image.
	 */
	private String type;
	private String headImagepath;
	private DialogUtil mDialogUtil;
	private ImageView frontLogo;
	private ImageView backLogo;
	private ImageView back;
	private IDCardBean idCardBean;
	private ImageView client;

	/**
	 * User fields from UserInfo; "id" and "identification" are sent with each upload.
	 */
	private Map<String, String> map;

	// 是否为刷脸
	private boolean mIsFaceID = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfz_layout);
		init();
	}

	private void init() {
		map = UserInfo.getUserInfo(this);
		client = (ImageView) findViewById(R.id.client);
		client.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("身份证识别");
		mDialogUtil = new DialogUtil(this);
		mDialogUtil.setDoialogCameraListener(this);

		frontLogo = (ImageView) findViewById(R.id.sfz_layout_frontLogo);
		backLogo = (ImageView) findViewById(R.id.sfz_layout_backLogo);

		mFrontImage = (ImageView) findViewById(R.id.sfz_layout_frontImage);
		mFrontImage.setOnClickListener(this);
		mBackImage = (ImageView) findViewById(R.id.sfz_layout_backImage);
		mBackImage.setOnClickListener(this);
		mBar = (RelativeLayout) findViewById(R.id.sfz_layout_progressbarRel);
		findViewById(R.id.sfz_layout_shibieBtn).setOnClickListener(this);
		// init expects an "idCardBean" extra and marks that bean as coming from card detection.
		idCardBean = (IDCardBean) getIntent().getSerializableExtra("idCardBean");
		idCardBean.isIDCardDetection = true;

		// Chooses the next screen in tryGotoResult: MainActivity2 when true, IDCardResultActivity
		// otherwise; it defaults to false.
		mIsFaceID = getIntent().getBooleanExtra("isfaceid",false);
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
		case R.id.sfz_layout_frontImage:
			IDCardScanActivity.startResultMe(IDCardActivity.this,
					IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT, SELECT_IDCARDSCAN);
			// The side is cleared as the scan starts, so if the scan is cancelled the earlier
			// image and path stay cleared.
			isAgainScan(true);
			break;
		case R.id.sfz_layout_backImage:
			IDCardScanActivity.startResultMe(IDCardActivity.this,
					IDCardAttr.IDCardSide.IDCARD_SIDE_BACK, SELECT_IDCARDSCAN);
			isAgainScan(false);
			break;
		case R.id.sfz_layout_shibieBtn:
			// mFrontImagePath is set once the image file is saved, but idCardBean.frontImagePath
			// is set only after a front OCR reply is parsed. The second check therefore catches a
			// front image whose reply has not arrived.
			if (mFrontImagePath != null) {// 只验证正面信息
				if (idCardBean.frontImagePath != null) {
					idCardBean.isHandInput = false;
					tryGotoResult();
				} else {
					ConUtil.showToast(this, "请重新拍摄正面身份证");
				}
			} else {
				ConUtil.showToast(this, "请拍摄正面身份证");
			}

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

	/**
	 * 上传图片
	 */
	private void uploadPictureToMyselfServer(String path) {
		// No upload happens when canModify is 0 or idCardBean.appIsOkFace is true.
		if (idCardBean.canModify == 0 || idCardBean.appIsOkFace) {
			return;
		}
		if (NetListener.isNetworkConnected(this)) {
			GrantApplyPicAsyncTask task = new GrantApplyPicAsyncTask(this, 
					map.get("id"),
					map.get("identification"), type, path);
			task.execute();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including a cancelled scan, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PHOTO:
				// 获取图片路径
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					if (selectedImage != null && filePathColumn != null) {
						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();
							cursor.close();
						}
					}
				}
				break;
			case SELECT_CAMERO:
				if (cameraPhotoPath == null) {
					ConUtil.showToast(this, "未找到图片，请重新选取照片");
				}
				break;
			case SELECT_IDCARDSCAN:
				IDCardAttr.IDCardSide mIDCardSide;
				// A missing "side" extra reads as 0 and is treated as the front.
				int side = data.getIntExtra("side", 0);
				if (side == 0) {
					mIDCardSide = IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT;
				} else {
					mIDCardSide = IDCardAttr.IDCardSide.IDCARD_SIDE_BACK;
				}
				byte[] idcardImgData = data.getByteArrayExtra("idcardImg");
				Bitmap idcardBmp = BitmapFactory.decodeByteArray(idcardImgData,
						0, idcardImgData.length);
				if (mIDCardSide == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT) {
					mFrontImage.setImageBitmap(idcardBmp);
					frontLogo.setVisibility(View.VISIBLE);
					getImagePath(idcardBmp, false, true);

					// Front results also carry a portrait image, which is saved as the head image
					// but is not uploaded or sent to OCR.
					byte[] portraitImgData = data
							.getByteArrayExtra("portraitImg");
					Bitmap topImg = BitmapFactory.decodeByteArray(
							portraitImgData, 0, portraitImgData.length);
					if (topImg != null) {
						getImagePath(topImg, true, true);
					}
				} else if (mIDCardSide == IDCardAttr.IDCardSide.IDCARD_SIDE_BACK) {
					mBackImage.setImageBitmap(idcardBmp);
					backLogo.setVisibility(View.VISIBLE);
					getImagePath(idcardBmp, false, false);
				}
				break;

			default:
				break;
			}
		}
	}

	private void getImagePath(final Bitmap bitmap, final boolean isHeadPath,
			final boolean isFront) {

		// Saving runs off the UI thread. The upload and OCR, which touch views, are posted back
		// with runOnUiThread after type has been set for this side.
		new Thread(new Runnable() {
			public void run() {
				final String path = ConUtil.saveBitmap(IDCardActivity.this,
						bitmap);
				if (!isHeadPath) {
					if (isFront) {
						mFrontImagePath = path;
						type = "1";
					} else {
						mBackImagePath = path;
						type = "17";
					}
					runOnUiThread(new Runnable() {
						public void run() {
							uploadPictureToMyselfServer(path);
							doOCR(isFront, path);
						}
					});
				} else {
					// The portrait path is kept only here; doOCR copies it into the bean when a
					// front reply arrives.
					headImagepath = path;
				}
			}
		}).start();
		;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFrontImage.setImageResource(R.drawable.bg_nothing);
		mBackImage.setImageResource(R.drawable.bg_nothing);
		mFrontImagePath = null;
		mBackImagePath = null;
		headImagepath = null;
		frontLogo.setVisibility(View.INVISIBLE);
		backLogo.setVisibility(View.INVISIBLE);
	}

	public void doOCR(final boolean isFront, final String path) {
		// The progress overlay stays visible until one of the three exits below hides it.
		mBar.setVisibility(View.VISIBLE);
		try {
			String url = Util.API_HOST + "/faceid/v1/ocridcard";
			RequestParams rParams=new RequestParams();
			rParams.put("api_key", Util.API_KEY);
			rParams.put("api_secret", Util.API_SECRET);
			// RequestParams.put with a File throws FileNotFoundException when the file is missing,
			// which the catch at the end handles.
			rParams.put("image", new File(path));

			AsyncHttpClient asyncHttpclient = new AsyncHttpClient();
			asyncHttpclient.post(url, rParams,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseByte) {
							mBar.setVisibility(View.GONE);
							// Decodes the reply with the platform default charset.
							String successStr = new String(responseByte);
							try {
								JSONObject jObject = new JSONObject(successStr);
								// The reply's "side" decides which fields are filled. "back" sets
								// the issuing authority and validity; any other value is treated
								// as the front.
								if ("back".equals(jObject.getString("side"))) {
									idCardBean.backImagePath = path;
									idCardBean.officeAdress = jObject
											.getString("issued_by");// 签发机关
									idCardBean.useful_life = jObject
											.getString("valid_date");// 有效期限
								} else {
									idCardBean.frontImagePath = path;
									// Takes headImagepath as it stands when the reply arrives. The
									// portrait is saved by a separate thread, so this value can
									// still be null.
									idCardBean.headImagePath = headImagepath;
									idCardBean.address = jObject
											.getString("address");
									JSONObject birthday = jObject
											.getJSONObject("birthday");
									// For example, year "1990", month "1" and day "2" become
									// "1990年1月2日".
									idCardBean.birthday = birthday
											.getString("year")
											+ "年"
											+ birthday.getString("month")
											+ "月"
											+ birthday.getString("day") + "日";
									idCardBean.gender = jObject
											.getString("gender");
									idCardBean.id_card_number = jObject
											.getString("id_card_number");
									idCardBean.name = jObject
											.getString("name");
									idCardBean.race = jObject
											.getString("race");
									idCardBean.side = jObject
											.getString("side");
								}
							} catch (Exception e) {
								// A missing key or a non-JSON reply clears this side so it has to
								// be scanned again. Fields already copied into the bean before the
								// failing key stay set.
								isAgainScan(isFront);
							    mBar.setVisibility(View.GONE);
							    ConUtil.showToast(IDCardActivity.this,
							         "识别失败，请点击重新识别！");
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							mBar.setVisibility(View.GONE);
							// Network errors and non-2xx statuses land here and clear the side the
							// same way.
							isAgainScan(isFront);
							ConUtil.showToast(IDCardActivity.this,
									"识别失败，请点击重新识别！");
						}

					});

		} catch (FileNotFoundException e1) {
			mBar.setVisibility(View.GONE);
			e1.printStackTrace();
			isAgainScan(isFront);
			ConUtil.showToast(IDCardActivity.this, "识别失败，请点击重新识别！");
		}
	}

	private void isAgainScan(boolean isFront) {
		// A front reset also drops the portrait path, since the portrait comes from the front
		// scan.
		if (isFront) {
			mFrontImage.setImageResource(R.drawable.bg_nothing);
			mFrontImagePath = null;
			headImagepath = null;
			frontLogo.setVisibility(View.INVISIBLE);
		} else {
			mBackImage.setImageResource(R.drawable.bg_nothing);
			mBackImagePath = null;
			backLogo.setVisibility(View.INVISIBLE);
		}
	}

	private synchronized void tryGotoResult() {
		// Only the OCR'd ID number gates moving on. The whole bean is passed as "key_idcard" and
		// this screen finishes.
		if (checkIDCardNumber(idCardBean.id_card_number)) {
			Intent intent = new Intent(this,mIsFaceID?MainActivity2.class:IDCardResultActivity.class);

			intent.putExtra("key_idcard", idCardBean);
			startActivity(intent);
			finish();
		} else {
			ShowToastUtils.showShortMsg(this, "身份证号不正确，请确认");
		}
	}

	private boolean checkIDCardNumber(String idcardNumber) {
		boolean ret = false;
		if (idcardNumber == null) {
			ret = false;
		} else {
			Pattern p = Pattern
					.compile("([0-9]{17}([0-9]|X|x))|([0-9]{15})");
			ret = p.matcher(idcardNumber).matches();
		}
		return ret;
	}

	@Override
	public void intoCamera(int index) {
		// The path is recorded before launching so the SELECT_CAMERO result can check that a
		// target file was chosen.
		cameraPhotoPath = null;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = ConUtil.getOutputMediaFile(this);
		cameraPhotoPath = file.getAbsolutePath();
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, SELECT_CAMERO);
	}

	@Override
	public void intoPicture(int index) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}

}
