/*
 * Text view that draws a horizontal signal meter behind its text: a filled bar sized by the RSSI,
 * a background for the remainder, and a border box. onSizeChanged fits the three rectangles to the
 * view, and onDraw then moves only the split point between bar and background, so the meter
 * depends on a size having been set first.
 */
package com.cylalio.android.wifiinsight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class RSSIView extends TextView {
	private Rect mBounds;
	private Rect mBarBounds;
	private Rect mEmptyBounds;
	private Paint mBarPaint;
	private Paint mBackgroundPaint;
	private Paint mBoxPaint;
	
	private static final int MAX_RSSI = -25;
	private static final int MIN_RSSI = -95;
	private int mRSSI;
	private int mWidth;

	public RSSIView(Context context) {
		super(context);
		initView();
	}

	public RSSIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public RSSIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		Resources resources = getResources();
		mBarPaint = new Paint();
		mBarPaint.setColor(resources.getColor(R.color.rssi_meter_bar));
		
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(resources.getColor(R.color.rssi_meter_background));
		
		mBoxPaint = new Paint();
		mBoxPaint.setStyle(Paint.Style.STROKE);
		mBoxPaint.setColor(resources.getColor(R.color.rssi_meter_border));
		mBoxPaint.setStrokeWidth(4);
		
		mBounds = new Rect();
		mBarBounds = new Rect();
		mEmptyBounds = new Rect();
	}
	
	public int getRSSI() {return mRSSI;}

	public void setRSSI(int rssi) {mRSSI = rssi;}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w; // save for use in onDraw()
		mBounds.left = 0;
		mBounds.top = 0;
		mBounds.right = w;
		mBounds.bottom = h;
		mBarBounds.set(mBounds);
		mEmptyBounds.set(mBounds);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int barRight;
		
		// Values at or below -95 give an empty bar, values above -25 a full one.
		if (mRSSI <= MIN_RSSI) {
			barRight = 0;
		} else if (mRSSI > MAX_RSSI) {
			barRight = mWidth;
		} else {
			// Linear scale over the 70 dB span: with width 200 and RSSI -60, barRight = 200 * 35 /
			// 70 = 100, half the view.
			barRight = mWidth * (mRSSI - MIN_RSSI) / (MAX_RSSI - MIN_RSSI);
		}
		mEmptyBounds.left = barRight;
		canvas.drawRect(mEmptyBounds, mBackgroundPaint);
		
		mBarBounds.right = barRight;
		canvas.drawRect(mBarBounds, mBarPaint);

		canvas.drawRect(mBounds, mBoxPaint);

		// The superclass draws the text last, so it appears on top of the meter.
		super.onDraw(canvas);
	}

}
