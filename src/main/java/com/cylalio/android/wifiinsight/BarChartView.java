/*
 * Draws one stacked bar per row of the data given to setChartData, inside the graph area that
 * BasicChartView lays out, then leaves the axes, labels and legend to the base class. Each row's
 * values are stacked upward from the bottom, each segment in the paint at the same index.
 */
package com.cylalio.android.wifiinsight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class BarChartView extends BasicChartView {
	private float mStatsList[][];
	private Paint mPaints[];
	
	public BarChartView(Context context) {
		super(context);
	}
	
	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// the clip to the graph area is undone before labels and titles outside it are drawn
		int saveCount = canvas.save();
		canvas.clipRect(mGraphBounds);
		if (mBackgroundPaint != null)
			canvas.drawRect(mGraphBounds, mBackgroundPaint);
		
        if (mStatsList != null) {
	        // Each row gets an equal cell and the bar fills 80% of it, centred. For example, a
	        // 300-pixel area with 10 rows gives 30-pixel cells, 24-pixel bars and a 3-pixel gap on
	        // each side.
	        float cellWidth = mGraphBounds.width() / (float)mStatsList.length;
	        float barWidth = 8 * cellWidth / 10;
	        float left = mGraphBounds.left + (cellWidth - barWidth) / 2;
	        float right = left + barWidth;
	        
	        for (int i = 0; i < mStatsList.length; i++) {
	        	drawStackedBar(canvas, (int)(left + 0.5f), mGraphBounds.top, (int)(right + 0.5f), mGraphBounds.bottom, mYMin, mYMax, mStatsList[i], mPaints);
	        	left += cellWidth;
	        	right += cellWidth;
	        }
        }
        
        canvas.restoreToCount(saveCount);
        drawAxesAndLabels(canvas);
        drawLegend(canvas);
	}
	
	private void drawStackedBar(Canvas canvas, int left, int top, int right, int bottom, float min, float max, float []values, Paint []paints) {
		// Pixels per data unit over mYMin to mYMax; each value is a segment height, not an offset
		// from mYMin.
		float yScaling = (bottom - top) / (max - min);
		int segmentTop = bottom;

		// Stacking stops once a segment reaches the graph top. Segments that round to zero height
		// are skipped, and paints needs an entry for every value index that gets drawn.
		for (int i = 0; i < values.length && segmentTop > top; i++) {
			int segmentBottom = segmentTop - (int)(values[i] * yScaling + 0.5f);
			
			if (segmentBottom < segmentTop) {	
				canvas.drawRect(left, segmentBottom, right, segmentTop, paints[i]);
				segmentTop = segmentBottom;
			}
		}		
	}
	
	public void setChartData(float [][]statsList, Paint []paints) {
		mStatsList = statsList;
		mPaints = paints;
        invalidate();
	}
}
