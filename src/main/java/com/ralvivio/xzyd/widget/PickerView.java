/*
 * Vertical wheel picker that draws a list of strings centred on the selected item and fades rows
 * by their distance from the middle. Dragging accumulates a pixel offset. Whenever the offset
 * passes half a row, selected moves by one and the offset is rebased, so it stays within about
 * half a row. Lifting the finger snaps the offset to zero and reports the selected string to the
 * listener.
 */
package com.ralvivio.xzyd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：上下拖动选择一项，选中项在中间，松手时回调 onSelect
 * */
public class PickerView extends View {
	private List<String> data = new ArrayList<String>();
	private int selected;
	/**
	 * Pixel shift of the whole list from its resting position; positive means dragged down.
	 */
	private float offset;
	private float lastY;
	private onSelectListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(List<String> data) {
		this.data = data;
		// New data starts at the first item with no drag in progress.
		selected = 0;
		offset = 0;
		invalidate();
	}

	public void setSelected(int selected) {
		this.selected = selected;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each row is twice the text size tall; e.g. 16sp at scaledDensity 3 gives 48 px text and
		// 96 px rows.
		float itemHeight = paint.getTextSize() * 2;
		for (int i = 0; i < data.size(); i++) {
			// Row i sits (i - selected) rows from the centre, shifted by the current drag.
			float y = getHeight() / 2f + (i - selected) * itemHeight + offset;
			// Alpha falls linearly from 255 at the centre to 0 at the top or bottom edge; rows
			// beyond the edges are clamped to 0.
			float scale = Math.max(0f, 1 - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
			paint.setAlpha((int) (255 * scale));
			// Adding a third of the text size moves the baseline down so the glyphs look
			// vertically centred on y.
			canvas.drawText(data.get(i), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float itemHeight = paint.getTextSize() * 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down past half a row selects the previous item, and subtracting a row
			// height keeps the drawn position continuous. E.g. with 96 px rows an offset of 60
			// becomes selected-1 with offset -36.
			while (offset > itemHeight / 2 && selected > 0) {
				selected--;
				offset -= itemHeight;
			}
			// At either end the index stops changing, so further dragging only grows the offset
			// until release.
			while (offset < -itemHeight / 2 && selected < data.size() - 1) {
				selected++;
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// On release the wheel snaps so that the selected row sits exactly centred.
			offset = 0;
			invalidate();
			// An empty list reports nothing because there is no item to give.
			if (listener != null && !data.isEmpty()) {
				listener.onSelect(data.get(selected));
			}
			break;
		}
		// Every event is consumed, so the view keeps receiving the move and up events of the
		// gesture.
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
