/*
 * EditText that shows a clear icon in its right compound-drawable slot only while it has focus and
 * holds text, and empties the field when a touch ends on that icon. Focus and text changes both
 * call showClear, which recomputes the right slot and keeps the other three drawables.
 */
package com.ralvivio.xzyd.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralvivio.xzyd.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右边显示清除按钮，点击清空
 * */
public class ClearEditText extends EditText {
	private Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(R.drawable.clear_edit);
		// Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
		// draws the drawable at its own bounds.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
	}

	private void showClear() {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], hasFocus() && length() > 0 ? clear : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showClear();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// onTextChanged can run from the super constructor before clear is assigned, hence the
		// null guard.
		if (clear != null) {
			showClear();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon must currently be shown (compared by reference), and the touch x must fall
		// within the icon's width to the left of the right padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clear
				&& event.getX() > getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
			setText("");
		}
		// The event is still passed on, so normal cursor and focus handling also happen.
		return super.onTouchEvent(event);
	}
}
