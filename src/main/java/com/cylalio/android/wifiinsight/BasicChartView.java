/*
 * Lays out a rectangular graph area inside the view, leaving room for the axis labels and titles,
 * and draws its frame, inward tick marks, labels, titles and an optional legend box. Subclasses
 * configure it through the range, paint, title and label setters. The label paint, the axis paint
 * and both label arrays must be set before the view gets its size, because onSizeChanged measures
 * with them and skips the layout while the label paint is missing. onSizeChanged fills
 * mGraphBounds, the cached text metrics and the x and y scalings that subclass drawing and
 * scaleToPoint read.
 */
package com.cylalio.android.wifiinsight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BasicChartView extends View {
	protected static final int TICK_LENGTH = 15;
	
	private String   mXLabels[];
	private String   mYLabels[];
	private String   mXAxisTitle;
	private String   mYAxisTitle;
	private boolean  mCenterXLabels = false;
	private boolean  mCenterYLabels = false;
	
	protected float  mYMax;
	protected float  mYMin;
	/**
	 * Pixel row of the graph top, set in onSizeChanged; scaleToPoint places mYMax there.
	 */
	protected float  mYMaxPixels;
	protected float  mYRange;
	/**
	 * Pixels per data unit, negative because screen y grows downward while values grow upward.
	 */
	protected float  mYScaling;

	protected float mXMax;
	protected float mXMin;
	protected float mXRange;
	/**
	 * Pixel column of the graph's right edge, where scaleToPoint places the newest time.
	 */
	protected float mXMaxPixels;
	protected float mXScaling;
	
	protected float mFontSpacing;
	/**
	 * Paint.ascent is negative, so mHalfAscent is a positive half text height, used to centre text
	 * vertically on a point.
	 */
	protected float mAscent;
	protected float mHalfAscent;
	
	/**
	 * Reused for the vertical y-axis title path so that no path is allocated on each draw.
	 */
	private Path mPath = new Path();

	protected Paint mBackgroundPaint;
	private Paint mAxisPaint;
	private Paint mAxisLabelPaint;
	
	protected boolean mShowLegend = false;
	private Paint mLegendPaints[];
	private String mLegendLabels[];
	private Paint mLegendLabelPaint;

	protected Rect  mBounds = new Rect();
	protected Rect  mTempBounds = new Rect();
	/**
	 * The plot area inside mBounds, computed in onSizeChanged and shared with subclasses for
	 * clipping and placement.
	 */
	protected Rect  mGraphBounds = new Rect();
	protected PointF mPLeft = new PointF();
	protected PointF mPRight = new PointF();
		
	public BasicChartView(Context context) {
		super(context);
	}
	
	public BasicChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public BasicChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void setBackgroundPaint(Paint paint) {
        mBackgroundPaint = paint;
    }
    
	/**
	 * The scalings are derived from these spans only in onSizeChanged, so a range change after
	 * sizing takes effect at the next size change.
	 */
	protected void setRanges(float xMin, float xMax, float yMin, float yMax) {
		mXMin    = xMin;
		mXMax    = xMax;
		mXRange  = mXMax - mXMin;
		mYMin    = yMin;
		mYMax    = yMax;
		mYRange  = mYMax - mYMin;
	}
	
	protected void setAxisPaint(float width, int color) {
        mAxisPaint = new Paint();
        mAxisPaint.setAntiAlias(true);
        mAxisPaint.setStrokeWidth(width); 
        mAxisPaint.setColor(color);
        mAxisPaint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * The legend paint is copied from the label paint, so legend text matches the label size and
	 * colour but is left-aligned.
	 */
	protected void setLabelPaint(float size, int color) {
        mAxisLabelPaint = new Paint();
        mAxisLabelPaint.setAntiAlias(true);
        mAxisLabelPaint.setTextSize(size); 
        mAxisLabelPaint.setColor(color);
        
        mLegendLabelPaint = new Paint(mAxisLabelPaint);
        mLegendLabelPaint.setTextAlign(Paint.Align.LEFT);
	}
	
	protected void setTitles(String xAxisTitle, String yAxisTitle) {
		mXAxisTitle = xAxisTitle;
		mYAxisTitle = yAxisTitle;
	}
	
	protected void setXAxisLabels(String []xLabels) {
		mXLabels = xLabels;
	}
	
	protected void setYAxisLabels(String []yLabels) {
		mYLabels = yLabels;
	}
	
	public void setCenterXLabels(boolean center) {
		mCenterXLabels = center;
	}
	
	public void setCenterYLabels(boolean center) {
		mCenterYLabels = center;
	}
	
	/**
	 * paints needs at least as many entries as labels, because drawLegend indexes paints by label
	 * position.
	 */
	public void setLegend(Paint []paints, String []labels) {
		mShowLegend = true;
		mLegendPaints = paints;
		mLegendLabels = labels;
	}
	
	protected void drawLegend(Canvas canvas) {
		if (mShowLegend) {
			int maxWidth = 0;
			int textHeight = 0;
			
			for (String label : mLegendLabels) {
				mLegendLabelPaint.getTextBounds(label, 0, label.length(), mTempBounds);
				int width = mTempBounds.width();
				if (width > maxWidth) {
					maxWidth = width;
				}
				int height = mTempBounds.height();
				if (height > textHeight) {
					textHeight = height;
				}
			}
			
			// All legend spacing follows the tallest label. For example, a text height of 12 gives
			// a 12-pixel margin, 18 pixels between rows and 8-pixel swatches.
			int margin = textHeight;
			int vSpacing = textHeight * 3 / 2;
			int paintSize = textHeight * 2 / 3;
			
			// The box hangs from the top-right of the graph area. The text starts three margins
			// plus the widest label in from the right edge, and the swatch sits two swatch widths
			// to its left.
			int left    = mGraphBounds.right - margin * 3 - maxWidth;
			int top     = mGraphBounds.top + margin * 3 + textHeight;
			int swatchLeft = left - paintSize * 2;
			int swatchTop  = top - paintSize;
			
			// The box is filled with the background paint and then outlined with the axis paint,
			// so it covers the bars beneath it.
			canvas.drawRect(swatchLeft - margin, swatchTop - margin, mGraphBounds.right - margin * 2, swatchTop + vSpacing * mLegendLabels.length, mBackgroundPaint);
			canvas.drawRect(swatchLeft - margin, swatchTop - margin, mGraphBounds.right - margin * 2, swatchTop + vSpacing * mLegendLabels.length, mAxisPaint);
			int i = 0;
			for (String label: mLegendLabels) {
				// The swatch spans one swatch height above the text baseline, so it lines up with
				// its label.
				canvas.drawRect(swatchLeft, swatchTop, swatchLeft + paintSize, swatchTop + paintSize, mLegendPaints[i++]);			
				canvas.drawText(label, left, top, mLegendLabelPaint);
				top += vSpacing;
				swatchTop += vSpacing;
			}
		}
	}

	protected void drawAxesAndLabels(Canvas canvas) {
        // Nothing is drawn until setAxisPaint has run; both label arrays must also be set.
        if (mAxisPaint != null) {
	        // draw the axes
			canvas.drawRect(mGraphBounds, mAxisPaint);
	
	        // draw labels along the x-axis
	        float ylabelY = mGraphBounds.bottom - mAscent * 1.5f;
	        // Anchor for the x title, centred under the graph.
	        int xlabelX = mGraphBounds.centerX();
	        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
	        
	        float xTickX = mGraphBounds.left;
	        // A label is drawn only if its centre lies more than half its own width beyond
	        // lastXLabelRight, which is set to the drawn label's centre plus its full width. For
	        // example, a 20-pixel label drawn at 100 sets 120, so the next 20-pixel label needs a
	        // centre above 130.
	        float lastXLabelRight = Float.NEGATIVE_INFINITY;			
	        float xLabelX = mCenterXLabels ? mGraphBounds.left : xTickX;
	        
	        int numTicks;
	        float tickSpacing;
	        // Centred labels get one cell each and sit in its middle. Otherwise the labels sit on
	        // n-1 equal divisions that include both edges. For example, 280 pixels and 14 centred
	        // labels give 20-pixel cells with the first label at left+10, while uncentred labels
	        // would be 280/13 apart.
	        if (mCenterXLabels) {
	        	numTicks = mXLabels.length;
	        	tickSpacing = mGraphBounds.width() / (float)numTicks;
	        	xLabelX += tickSpacing / 2;	        	
	        } else {
	        	numTicks = mXLabels.length - 1;
	        	tickSpacing = mGraphBounds.width() / (float)numTicks;
	        }
	
	        for (int i = 0; i < mXLabels.length; i++) {
	        	String xLabel = mXLabels[i];
				mAxisLabelPaint.getTextBounds(xLabel, 0, xLabel.length(), mTempBounds);
				if (xLabelX > (lastXLabelRight + mTempBounds.width() / 2.0f)) {
					canvas.drawText(xLabel, xLabelX, ylabelY, mAxisLabelPaint);
					lastXLabelRight = xLabelX + mTempBounds.width();
				}
				
				// Only interior ticks are drawn, from i=1 to numTicks-1, because the frame already
				// marks both edges. Each tick points inward from the bottom and the top.
				if (i > 0 && i < numTicks) {
					canvas.drawLine(xTickX, mGraphBounds.bottom, xTickX, mGraphBounds.bottom - TICK_LENGTH, mAxisPaint);
					canvas.drawLine(xTickX, mGraphBounds.top, xTickX, mGraphBounds.top + TICK_LENGTH, mAxisPaint);
				}
				
	        	xTickX += tickSpacing;
	        	xLabelX += tickSpacing;
	        }
	    	
	        if (mXAxisTitle != null) {
	            ylabelY += mFontSpacing;
	        	canvas.drawText(mXAxisTitle, xlabelX, ylabelY, mAxisLabelPaint);
	        }
	        
	    	// draw labels along the y-axis
	        mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
	        // Y labels are right-aligned 10 pixels left of the graph.
	        xlabelX = mGraphBounds.left - 10;
	
	        float yTickY = mGraphBounds.bottom;
	        // With uncentred y labels, the first label sits on the bottom edge and the last on the
	        // top edge.
	        float yLabelY = mCenterYLabels ? mGraphBounds.bottom : yTickY;
	        
	        if (mCenterYLabels) {
	        	numTicks = mYLabels.length;
	        	tickSpacing = mGraphBounds.height() / (float)numTicks;
	        	yLabelY -= tickSpacing / 2;
	        } else {
	        	numTicks = mYLabels.length - 1;
	        	tickSpacing = mGraphBounds.height() / (float)numTicks;
	        }
	        
	        for (int i = 0; i < mYLabels.length; i++) {
	        	String yLabel = mYLabels[i];
	            canvas.drawText(yLabel, xlabelX, yLabelY + mHalfAscent, mAxisLabelPaint);

	            if (i > 0 && i < numTicks) {
		            canvas.drawLine(mGraphBounds.left, yTickY, mGraphBounds.left + TICK_LENGTH, yTickY, mAxisPaint);
		            canvas.drawLine(mGraphBounds.right, yTickY, mGraphBounds.right - TICK_LENGTH, yTickY, mAxisPaint);
	            }
	            
	        	yTickY -= tickSpacing;
	        	yLabelY -= tickSpacing;
	        }
	    	
	        if (mYAxisTitle != null) {
	            mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
	        	// mAscent is negative, so the title's baseline sits one ascent inside the view's
	        	// left edge.
	        	float x = mBounds.left - mAscent;

	        	mPath.reset();
	    		// The path runs from bottom to top, so the title text reads upward along the left
	    		// side.
	    		mPath.setLastPoint(x, mGraphBounds.bottom);
	    		mPath.lineTo(x, mGraphBounds.top);
	    		canvas.drawTextOnPath(mYAxisTitle, mPath, 0, 0, mAxisLabelPaint);
	        }
	    }
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
		// if the paints have not been constructed yet, just return without calculating anything
		if (mAxisLabelPaint == null)
			return;
		
	    mBounds.left   = 0;
	    mBounds.top    = 0;
	    mBounds.right  = w;
	    mBounds.bottom = h;

	    // retrieve text metrics for reuse later
		mFontSpacing = mAxisLabelPaint.getFontSpacing();
		mAscent = mAxisLabelPaint.ascent();
		mHalfAscent = -mAscent / 2;

		float axisStrokeWidth = mAxisPaint.getStrokeWidth();
		float axisStrokeWidthHalf = axisStrokeWidth / 2;
		
		// Room below the graph is one line spacing minus half the negative ascent, for the x
		// labels drawn at 1.5 ascents below, plus one more line when there is an x title.
		mGraphBounds.bottom = mBounds.bottom - (int)(mFontSpacing - mAscent * 0.5f);
	    if (mXAxisTitle != null) {
	    	mGraphBounds.bottom -= (int)(mFontSpacing + 0.5f);
	    }
	    
	    // The right margin reserves the centre offset of the last x label's measured bounds plus
	    // half the axis stroke, so a label centred on the right edge stays inside the view.
	    mAxisLabelPaint.getTextBounds(mXLabels[mXLabels.length - 1], 0, mXLabels[mXLabels.length - 1].length(), mTempBounds);
	    mGraphBounds.right = mBounds.right - mTempBounds.centerX() - (int)axisStrokeWidthHalf;
	    mGraphBounds.top   = mBounds.top + (int)(mHalfAscent + 0.5f);

		int maxYLabelWidth = 0;
	    for (String yLabel: mYLabels) {
			mAxisLabelPaint.getTextBounds(yLabel, 0, yLabel.length(), mTempBounds);
			int yLabelWidth = mTempBounds.width();
			if (yLabelWidth > maxYLabelWidth) {
				maxYLabelWidth = yLabelWidth;
			}
	    }

	    // The left margin is the widest y label plus two tick lengths and half the stroke, plus
	    // one line spacing when the rotated y title is shown.
	    mGraphBounds.left = mBounds.left + maxYLabelWidth + TICK_LENGTH * 2 + (int)axisStrokeWidthHalf;
	    if (mYAxisTitle != null) {
	    	mGraphBounds.left = (int)(mGraphBounds.left + mFontSpacing);	
	    }
        
	    mXMaxPixels = mGraphBounds.right;
	    mYMaxPixels = mGraphBounds.top;
				
		// For example, a 200-pixel-wide graph over a range of 100 gives 2 pixels per unit, and a
		// 150-pixel-tall graph over a range of 30 gives -5.
		mXScaling = (mGraphBounds.right - mGraphBounds.left) / mXRange;
		mYScaling = (mGraphBounds.top - mGraphBounds.bottom) / mYRange;
    }
		
	/**
	 * x is measured back from xMaxPixels by the time before xMaxTime, and y is measured from
	 * yMaxPixels, where mYMax sits. For example, y = mYMax - 10 with a scaling of -5 lands 50
	 * pixels below the top.
	 */
	protected void scaleToPoint(float y, long xCurTime, long xMaxTime, float xMaxPixels, float xScaling, float yMaxPixels, float yScaling, PointF p) {
		p.x = xMaxPixels - (xMaxTime - xCurTime) * xScaling;
		p.y = yMaxPixels + (y - mYMax) * yScaling;
	}

}
