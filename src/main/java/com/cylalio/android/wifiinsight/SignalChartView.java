package com.cylalio.android.wifiinsight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.Date;
import java.util.List;

/**
 * Plots time series anchored at the newest sample time, with right-to-left time axis.
 */
public class SignalChartView extends BasicChartView {
   private Date mUpdateTime;
   private List<TimeSample>[] mSampleLists;
   private Paint[] mPaints;

   public SignalChartView(Context context) {super(context);}

   public SignalChartView(Context context, AttributeSet attrs) {super(context, attrs);}

   public SignalChartView(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}
   
   /**
    * sampleLists and paints are matched by position, and paints must have one entry per non-null
    * list.
    */
   public void setChartData(Date updateTime, List<TimeSample>[] sampleLists, Paint[] paints) {
      mUpdateTime = updateTime;
      mSampleLists = sampleLists;
      mPaints = paints;
      invalidate();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // clip to graph bounds, undone before labels and titles outside it are drawn
      
      int saveCount = canvas.save();
      canvas.clipRect(mGraphBounds);
      
      // paint area inside axes
      
      if (mBackgroundPaint != null)
         canvas.drawRect(mGraphBounds, mBackgroundPaint);
      
      // draw line
      
      Date latestDate = mUpdateTime;
      if (mSampleLists != null) {
         // Each list is expected newest-first, so element 0 is compared against the update time to
         // find the right edge.
         for (List<TimeSample> samples : mSampleLists) {
            if ((samples != null) && (samples.size() > 0)) {
               TimeSample timeSample = samples.get(0);
               if (timeSample != null) {
                  if ((latestDate == null) || timeSample.date.after(latestDate))
                     latestDate = timeSample.date;
               }
            }
         }
         int n = 0;
         for (List<TimeSample> samples : mSampleLists) {
            if (samples != null) {
               // n advances only for non-null lists, so a null list shifts every later paint
               // forward by one.
               drawChartLine(canvas, mGraphBounds, samples, latestDate, mXMaxPixels, mXScaling, mYMaxPixels, mYScaling, mPaints[n++]);
            }
         }
      }
      
      // draw axes and labels
      
      canvas.restoreToCount(saveCount);
      drawAxesAndLabels(canvas);      
   }

   /**
    * Walks from newest to oldest; stops once a point passes the left edge.
    */
   private void drawChartLine(Canvas canvas, Rect bounds, List<TimeSample> samples, Date latestDate, float xMaxPixels, float xScaling, float yMaxPixels, float yScaling, Paint paint) {
      // plot line between samples
      
      int n = samples.size();
      if (n >= 2) {
         long time = latestDate.getTime();
         TimeSample sample0 = samples.get(0);
         float average = filterValue(samples, 0);
         scaleToPoint(average, sample0.date.getTime(), time, xMaxPixels, xScaling, yMaxPixels, yScaling, mPLeft);
         for (int i = 1; i < n; i++) {
            // copy dst point to src
            mPRight.x = mPLeft.x;
            mPRight.y = mPLeft.y;
            // A segment is not drawn when the newer end starts a disjoint run, which leaves a gap.
            boolean skip = sample0.disjoint;
            
            // if left of graph window, we're done
            if (mPRight.x <= bounds.left)
               break;
            
            // scale current point to dst
            TimeSample sample = samples.get(i);
            average = filterValue(samples, i);
            scaleToPoint(average, sample.date.getTime(), time, xMaxPixels, xScaling, yMaxPixels, yScaling, mPLeft);
            
            // skip points to right of graph window
            if (mPLeft.x >= bounds.right) {
               sample0 = sample;
               continue;
            }
            
            if (!skip)
               canvas.drawLine(mPRight.x, mPRight.y, mPLeft.x, mPLeft.y, paint);
            sample0 = sample;
         }
      }
   }
   
   /**
    * Averages sample n with its neighbors n-1 and n+1, without crossing a disjoint boundary.
    * Example: values 10, 20, 30 give 20 at the middle index.
    */
   private float filterValue(List<TimeSample> samples, int n) {
      // n-1 to n+1
      int startIndex = n - 1;
      int endIndex = n + 2;
      if (startIndex < 0)
         startIndex = 0;
      // The end index is exclusive.
      if (endIndex > samples.size())
         endIndex = samples.size();
      float average = 0;
      int count = 0;
      for (int i = startIndex; i < endIndex; i++) {
         TimeSample s = samples.get(i);
         // A disjoint sample at n stands alone: the average restarts at n and ends there. A
         // disjoint sample before n is skipped, and one after n ends the average before it.
         if (s.disjoint) {
            if (i < n) {
               continue;
            }
            if (i > n) {
               endIndex = i + 1;
               break;
            }
            average = 0;
            count = 0;
            endIndex = n + 1;
         }
         average += s.value;
         count++;
      }
      // count is always at least 1 because sample n itself is always added.
      average /= count;
      return average;
   }
}
