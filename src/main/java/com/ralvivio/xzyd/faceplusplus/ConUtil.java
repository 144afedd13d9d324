package com.ralvivio.xzyd.faceplusplus;

import android.content.Context;
import android.graphics.Bitmap;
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
		return new File(context.getExternalFilesDir(null), "IMG_" + System.nanoTime() + ".jpg");
	}
}
