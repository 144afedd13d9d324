/*
 * Puts the lock drawable at the right end of a ClearEditText and keeps its existing left, top and
 * bottom drawables. setBounds is needed because setCompoundDrawables does not size drawables
 * itself.
 */
package com.ralvivio.xzyd.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.widget.ClearEditText;

/**
 * 不可修改的输入框：右边显示锁定图标
 * */
public class SetEditTextDrawable {

	public static void setEditTextDrawableRight(Context context, ClearEditText editText) {
		Drawable lock = context.getResources().getDrawable(R.drawable.edit_lock);
		lock.setBounds(0, 0, lock.getIntrinsicWidth(), lock.getIntrinsicHeight());
		Drawable[] drawables = editText.getCompoundDrawables();
		editText.setCompoundDrawables(drawables[0], drawables[1], lock, drawables[3]);
	}
}
