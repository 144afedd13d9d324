/*
 * Draws a vertical bar of one confidence score against three threshold lines, on a 3:4 area fitted
 * inside the view. setSize stores the four values. onSizeChanged derives every pixel size from the
 * view size, then countRateHeight maps the score and the middle threshold onto the chart. onDraw
 * paints the bar, the lines and the labels from those fields. Heights are recomputed only on a
 * size change, so setSize has to be called before the view is laid out. With isAnim true, onDraw
 * and run form a loop through the Handler that grows the bar until it passes its target height.
 */
package com.ralvivio.xzyd.faceplusplus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CylinderView extends View implements Runnable {

	private int screenX;

	private int screenY;

	private float comWidth;

	private float comHeight;

	private float lineWidth;

	private float textWidth;

	private float rateWidth;

	private float rateHeight;

	/**
	 * Distance from the top of the chart to the tenThreshold line, set in countRateHeight.
	 */
	private float yHight;

	private float hundredThreshold;

	private float tenThreshold;

	private float threshold;

	private float confidence;

	private float textSize = 40;

	/**
	 * Reassigned on every onDraw so the draw helpers can reach the current Canvas.
	 */
	private Canvas canvas;

	private String rateBackgroundColor = "#00D5E3";

	public boolean isAnim = true;

	private Handler handler = new Handler();

	/**
	 * Animated bar height in pixels; run adds animRate per step and resets it to 0 once it exceeds
	 * rateHeight.
	 */
	private int rateAnimValue;

	// 速度
	public int animRate = 8;

	// 等待时间
	public int animTime = 1;

	public CylinderView(Context context) {
		super(context);
	}

	public CylinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CylinderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSize(double hundredThreshold, double tenThreshold, double threshold, double confidence) {
		// Rounds each value to one decimal. US symbols keep a dot as the separator so
		// Double.parseDouble can read the text back, e.g. 62.34 becomes "62.3" and then 62.3f.
		DecimalFormat decimalFormat=new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));
		this.hundredThreshold = (float) Double.parseDouble(decimalFormat.format(hundredThreshold));
		this.tenThreshold = (float) Double.parseDouble(decimalFormat.format(tenThreshold));
		this.threshold = (float) Double.parseDouble(decimalFormat.format(threshold));
		this.confidence = (float) Double.parseDouble(decimalFormat.format(confidence));
		Log.w("ceshi", "this.x===" + this.hundredThreshold + ", this.y===" + this.tenThreshold + ", this.z====" + this.threshold
				+ ", this.w====" + this.confidence);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.w("ceshi", "onSizeChanged");
		screenX = w;
		screenY = h;
		comWidth = w;
		// The arithmetic is in int before the float store: w=600 gives 800. If that reaches h,
		// e.g. w=900 and h=1000, the height becomes 1000 and the width 750.
		comHeight = w * 4 / 3;// 保持比例宽为3、高为4
		if (comHeight >= h) {
			comHeight = h;
			comWidth = (h * 3 / 4);
		}
		Log.w("ceshi", "comWidth===" + comWidth + ", comHeight===" + comHeight + ", h===" + h);
		// For comWidth 600: lineWidth 360, rateWidth 180, textWidth 120, textSize 24.
		lineWidth = comWidth / 5 * 3;// 线宽占total宽3/5
		rateWidth = lineWidth / 2;// 比率柱体宽度为线宽的一半
		textWidth = comWidth / 5;// 线的一个端点到另外侧文字1/5的距离
		textSize = textWidth / 5;// 字体大小，相当于文字距离的1/5
		countRateHeight();// confidence高度，根据整体高度相比
	}

	/**
	 * 根据confidence比例设置高度
	 */
	private void countRateHeight() {
		// Measured from the bottom, threshold sits at one quarter and hundredThreshold at three
		// quarters, and the two quarters between them scale linearly. Example: comHeight 800 (h
		// 200), threshold 60, hundredThreshold 80, confidence 70 gives 200 + 10*400/20 = 400 px.
		float h = comHeight / 4;// 单位刻度高度
		if (confidence <= threshold) {
			// y轴延长1/4
			rateHeight = confidence * h / threshold;
		} else if (confidence <= hundredThreshold && confidence > threshold) {
			// y轴延长2/4
			rateHeight = h + (confidence - threshold) * (h * 2) / (hundredThreshold - threshold);
		} else if (confidence > hundredThreshold) {
			// Above hundredThreshold the height is a plain percentage of the chart, so 90 gives
			// 720 of 800.
			rateHeight = comHeight * confidence / 100;
		}
		// Puts tenThreshold on the same scale but as a distance from the top. With tenThreshold 70
		// in the example above, 200 + 10*400/20 = 400, which is also 400 px from the bottom.
		yHight = comHeight / 4
				+ ((hundredThreshold - tenThreshold) * 2 * (comHeight / 4) / (hundredThreshold - threshold));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// The bar is painted first so the lines and labels drawn after it stay on top. The helpers
		// share one Paint, and each sets the colour and width it needs.
		drawViewWithColor(paint, isAnim);
		drawLineColor(paint);
		drawTextColor(paint);
	}

	private void drawBackGround(Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#000000"));
		paint.setStrokeWidth(2);
		canvas.drawRect(0, 0, screenX, screenY, paint);
	}

	/**
	 * 画文字
	 */
	private void drawTextColor(Paint paint) {
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setTextSize(textSize);
		paint.setTextScaleX(1);
		canvas.drawText("相似度", textSize, textSize, paint);
		canvas.drawText(hundredThreshold + "", textSize, comHeight / 4 + textSize / 2, paint);
		canvas.drawText(tenThreshold + "", textSize, yHight + textSize / 2, paint);
		canvas.drawText(threshold + "", textSize, comHeight / 4 * 3 + textSize / 2, paint);
		canvas.drawText("十万分之一", comWidth - textWidth, comHeight / 4 + textSize / 2, paint);
		canvas.drawText("万分之一", comWidth - textWidth, yHight + textSize / 2, paint);
		canvas.drawText("千分之一", comWidth - textWidth, comHeight / 4 * 3 + textSize / 2, paint);
		// Places the score above the bar top. If that falls within 1.5 text heights of the chart
		// top, the label moves below the bar top instead: rateHeight 790 of 800 with textSize 24
		// gives -2, then 46.
		float wY = comHeight - rateHeight - textSize / 2;
		if(wY < textSize/2 * 3){
			wY = comHeight - rateHeight + textSize/2 * 3;
		}
		canvas.drawText(confidence + "", textWidth + rateWidth - textSize, wY, paint);
	}

	/**
	 * 画线
	 */
	private void drawLineColor(Paint paint) {
		paint.setStrokeWidth(2);
		paint.setColor(Color.parseColor("#8F9295"));
		canvas.drawLine(textWidth, comHeight / 4, textWidth + lineWidth, comHeight / 4, paint);
		canvas.drawLine(textWidth, yHight, textWidth + lineWidth, yHight, paint);
		canvas.drawLine(textWidth, comHeight / 4 * 3, textWidth + lineWidth, comHeight / 4 * 3, paint);
		paint.setColor(Color.parseColor("#05C7C6"));
		paint.setStrokeWidth(5);
		canvas.drawLine(textWidth, comHeight, textWidth, 0, paint);
		// Centred 2 px above comHeight, so nearly all of the 5 px stroke stays inside the chart.
		canvas.drawLine(textWidth, comHeight - 2, textWidth + lineWidth, comHeight - 2, paint);
	}

	/**
	 * 画图
	 */
	private void drawViewWithColor(Paint paint, boolean isAnim) {
		paint.setColor(Color.parseColor(rateBackgroundColor));
		if (isAnim) {
			// Every animated frame reposts run after animTime ms. The bar spans
			// textWidth+rateWidth/2 to textWidth+1.5*rateWidth, which centres it in the lineWidth
			// span of the grid lines.
			handler.postDelayed(this, animTime);
			canvas.drawRect(textWidth + rateWidth / 2, (comHeight - rateAnimValue), textWidth + rateWidth / 2 + rateWidth,
					comHeight, paint);
		} else {
			canvas.drawRect(textWidth + rateWidth / 2, comHeight - rateHeight, textWidth + rateWidth / 2 + rateWidth, comHeight,
					paint);
		}
	}

	@Override
	public void run() {
		// While the bar has not passed rateHeight, it grows by animRate and invalidate triggers
		// onDraw, which posts the next step. The last frame can overshoot rateHeight by up to
		// animRate.
		if (rateAnimValue <= rateHeight) {
			rateAnimValue += animRate;
			invalidate();
		} else {
			// Ends the loop without invalidating, so the last frame stays on screen. Because the
			// value resets to 0, a later redraw with isAnim true grows the bar from zero again.
			handler.removeCallbacks(this);
			rateAnimValue = 0;
		}
	}

}
