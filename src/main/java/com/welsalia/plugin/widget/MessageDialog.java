package com.welsalia.plugin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalia.plugin.constants.DrawableLoader;
import com.welsalia.plugin.constants.Constants.DialogText;
import com.welsalia.plugin.constants.Constants.DrawableIds;

/**
 * 提示框：标题、提示信息和一个按钮
 */
public class MessageDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;

	/**
	 * width is in pixels and sets the content width. requestWindowFeature has to come before
	 * setContentView. The padding of 20 is also in pixels.
	 */
	public MessageDialog(Context context, int width) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// When the background image is missing, this receives null and the box has no background.
		layout.setBackgroundDrawable(DrawableLoader.loadDrawable(context.getResources(), MessageDialog.class,
				DrawableIds.welsaliaDialogBgPath));
		layout.setPadding(20, 20, 20, 20);

		titleView = new TextView(context);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.parseColor("#ff50494a"));
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView);

		messageView = new TextView(context);
		messageView.setTextSize(18);
		messageView.setTextColor(Color.parseColor("#ff50494a"));
		messageView.setPadding(0, 20, 0, 20);
		layout.addView(messageView);

		positiveButton = new Button(context);
		// This default label stays until setPositiveButton is called.
		positiveButton.setText(DialogText.confirmText);
		positiveButton.setTextColor(Color.parseColor("#FFFFFF"));
		positiveButton.setBackgroundColor(Color.parseColor("#258EE5"));
		layout.addView(positiveButton);
		setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The window has no title bar, so the title goes into the dialog's own TextView.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Tapping the button does not dismiss the dialog; the listener has to do that itself.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveButton.setText(text);
		positiveButton.setOnClickListener(listener);
	}
}
