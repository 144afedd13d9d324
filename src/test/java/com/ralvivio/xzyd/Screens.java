package com.ralvivio.xzyd;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Reads what a screen shows, for the tests and the start runner. */
public final class Screens {

	/** The texts of the visible TextViews (buttons and edits included) under view, a line each. */
	public static String texts(View view) {
		// GONE and INVISIBLE views give nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Buttons and edits are TextViews, so their text counts too. Empty texts add no blank
			// line.
			return text.length() > 0 ? text + "\n" : "";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** The texts of the activity's own content (without the window's title bar). */
	public static String texts(Activity activity) {
		// Starting at android.R.id.content leaves out the action bar and the window title.
		return texts(activity.findViewById(android.R.id.content));
	}

	/** The texts of the latest dialog shown, or "" when none is showing. */
	public static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is read; once it is dismissed, this gives "".
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	/** The first visible TextView under view whose text is text. */
	public static TextView viewWithText(View view, String text) {
		// The match is tested before visibility, so a hidden TextView can match itself, but hidden
		// groups are not searched.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger's touch on the view: down, then up. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Going through dispatchTouchEvent runs OnTouchListeners such as the next button's, which
		// performClick would skip. Both events are at (1, 1) with the same time.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Runs the main looper until probe answers non-null and not false (background requests included), at most 20 s. */
	public static <T> T await(Callable<T> probe) throws Exception {
		// The main looper is idled on each pass, so handler replies posted from request threads
		// get handled. Polling is every 10 ms, Boolean.FALSE counts as not yet, and after 20 s an
		// AssertionError is thrown.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out");
	}
}
