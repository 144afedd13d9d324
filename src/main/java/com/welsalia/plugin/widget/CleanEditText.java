package com.welsalia.plugin.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welsalia.plugin.constants.DrawableLoader;
import com.welsalia.plugin.constants.Constants.DrawableIds;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空内容
 */
public class CleanEditText extends EditText {
	public boolean showType;
	public boolean showMobileType;
	private Drawable clearDrawable;

	public CleanEditText(Context context) {
		super(context);
		// When the image is missing, clearDrawable stays null and no icon ever appears.
		clearDrawable = DrawableLoader.loadDrawable(getResources(), CleanEditText.class, DrawableIds.clearEditNormalPath);
		if (clearDrawable != null) {
			// setCompoundDrawables draws nothing without bounds, so the icon's own size is set
			// here.
			clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		}
	}

	private void setClearIconVisible(boolean visible) {
		setCompoundDrawables(null, null, visible ? clearDrawable : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable. A release inside the total right padding, which includes
		// the icon, clears the text; with width 600 and total right padding 60, that means x >
		// 540.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Clearing fires onTextChanged, which hides the icon again.
			setText("");
		}
		// The event still goes to EditText, so focus and cursor handling continue.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// The icon shows only while focused and non-empty.
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		setClearIconVisible(hasFocus() && text.length() > 0);
	}
}
