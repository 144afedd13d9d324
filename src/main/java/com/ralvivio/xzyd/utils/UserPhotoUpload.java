/*
 * Lets the user take or pick a photo and turns it into a downscaled JPEG in the app cache.
 * uploadPhoto shows the choice dialog and starts an activity for result with request code 1
 * (camera) or 2 (gallery). The host activity must pass its onActivityResult arguments to doPhoto,
 * which decodes the bitmap, scales it, writes the file and stores its location in path for the
 * caller to read.
 */
package com.ralvivio.xzyd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择照片：拍照(requestCode 1)或相册(requestCode 2)，处理后保存到 path
 * */
public class UserPhotoUpload {
	/**
	 * Path of the last saved JPEG; doPhoto resets it to empty first and sets it only after the
	 * file is written, so empty means the last attempt failed.
	 */
	public String path;
	private Activity activity;

	public UserPhotoUpload(Activity activity) {
		this.activity = activity;
	}

	public void uploadPhoto() {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
						} else {
							activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), 2);
						}
					}
				}).show();
	}

	/**
	 * @param mode 1 头像，2 证件及证明照片
	 */
	public void doPhoto(int mode, int requestCode, Intent data, ImageView imageView) {
		path = "";
		try {
			Bitmap bitmap = null;
			if (requestCode == 1) {
				// A camera intent without EXTRA_OUTPUT returns only a small thumbnail bitmap in
				// the "data" extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == 2) {
				InputStream input = activity.getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			}
			// The longest side is capped at 300 px for mode 1 and 1200 px for mode 2, and min(1,
			// …) leaves smaller images at their size. E.g. a 2400×1800 photo in mode 2 gives scale
			// 0.5 and becomes 1200×900.
			int max = mode == 1 ? 300 : 1200;
			float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			// The millisecond timestamp gives each saved photo its own name in the cache
			// directory.
			File file = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			path = file.getPath();
			// Only mode 2 previews the result, so in mode 1 imageView is never touched and may be
			// null.
			if (mode == 2) {
				imageView.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			// Any failure ends here, including a cancelled pick where data is null; path stays
			// empty and a toast asks the user to choose again.
			e.printStackTrace();
			ShowToastUtils.showShortMsg(activity, "未找到图片，请重新选取照片");
		}
	}
}
