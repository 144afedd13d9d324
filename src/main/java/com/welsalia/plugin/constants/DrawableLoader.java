package com.welsalia.plugin.constants;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从classpath读取插件图片（.9.png按普通图片读取），图片不存在时返回null
 */
public final class DrawableLoader {
	/**
	 * A path without a leading slash resolves relative to anchor's package. This returns null when
	 * the resource is missing or cannot be decoded.
	 */
	public static Drawable loadDrawable(Resources resources, Class<?> anchor, String path) {
		InputStream is = anchor.getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			// A failed close is ignored; the bitmap is already decoded by then.
			is.close();
		} catch (IOException e) {
		}
		return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
	}

	/**
	 * 只有图片的按钮：在图片上写上文字（与图片同样显示或隐藏），文字不接收点击，点击仍由图片处理
	 */
	public static void addWord(RelativeLayout parent, View image, String word) {
		// image must have an id and sit in parent, since the text is pinned to its four edges.
		// Added after the image, the text draws on top of it.
		TextView text = new TextView(parent.getContext());
		text.setText(word);
		text.setTextColor(Color.parseColor("#37474F"));
		text.setGravity(Gravity.CENTER);
		// The visibility is copied once here; later changes to image do not reach the text.
		text.setVisibility(image.getVisibility());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
		params.addRule(RelativeLayout.ALIGN_TOP, image.getId());
		params.addRule(RelativeLayout.ALIGN_RIGHT, image.getId());
		params.addRule(RelativeLayout.ALIGN_BOTTOM, image.getId());
		parent.addView(text, params);
	}
}
