/*
 * Helpers for taking photos. getOutputMediaFile names a fresh JPEG path in the app's external
 * files directory. startCamera hands that path to the system camera and returns it, so the caller
 * can decode the photo in onActivityResult. saveBitmap writes a bitmap to such a path, and
 * showToast shows a short message.
 */
package com.ralvivio.xzyd.faceplusplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConUtil {

	public static void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 保存图片为jpg，返回保存路径，失败返回null
	 */
	public static String saveBitmap(Context context, Bitmap bitmap) {
		File file = getOutputMediaFile(context);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 新建一个图片文件
	 */
	public static File getOutputMediaFile(Context context) {
		// nanoTime in the name keeps successive files apart, so two shots in a row get two
		// different names.
		return new File(context.getExternalFilesDir(null), "IMG_" + System.nanoTime() + ".jpg");
	}

	/**
	 * 用相机拍照，照片存到新建的图片文件，返回该文件的路径
	 */
	public static String startCamera(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = getOutputMediaFile(activity);
		// The camera writes the full-size picture to this file instead of returning a thumbnail in
		// the result Intent, which is why callers keep the returned path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		return file.getAbsolutePath();
	}
}
