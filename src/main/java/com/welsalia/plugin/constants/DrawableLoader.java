package com.welsalia.plugin.constants;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从classpath读取插件图片（.9.png按普通图片读取），图片不存在时返回null
 */
public final class DrawableLoader {
	public static Drawable loadDrawable(Resources resources, Class<?> anchor, String path) {
		InputStream is = anchor.getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
	}
}
