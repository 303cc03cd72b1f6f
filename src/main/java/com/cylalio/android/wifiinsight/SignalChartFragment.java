/*
 * Inflates a signal chart view and configures it for the last 180 seconds on the time axis and
 * -100 to -20 on the value axis. It also sets evenly spaced axis labels built from those ranges,
 * along with titles, stroke width, font size and colors taken from resources. Callers then push
 * sample lists and matching paints through setChartData, which redraws the view.
 */
package com.cylalio.android.wifiinsight;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;
import java.util.List;

public class SignalChartFragment extends Fragment {
   private SignalChartView mChartView;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      mChartView = (SignalChartView)inflater.inflate(R.layout.signal_chart_item, container, false);

      // set the ranges
      
      float minX = -180;
      float maxX =   0;
      float minY = -100;
      float maxY =  -20;
      Resources res = getResources();
      // The X range is passed in milliseconds (seconds times 1000), so -180 s becomes -180000,
      // while the labels below stay in seconds.
      mChartView.setRanges(minX * 1000, maxX * 1000, minY, maxY);
      
      // set the axis labels
      
      String[] xAxisLabels = generateAxisLabelArray(4, minX, maxX);
      // Four labels from -180 to 0 step by 60: -180, -120, -60, 0.
      mChartView.setXAxisLabels(xAxisLabels);
      // Three labels from -100 to -20 step by 40: -100, -60, -20.
      String[] yAxisLabels = generateAxisLabelArray(3, minY, maxY);
      mChartView.setYAxisLabels(yAxisLabels);
      
      // set titles
      
      mChartView.setTitles(res.getString(R.string.sig_chart_x_title), res.getString(R.string.sig_chart_y_title));

      // configure axes

      mChartView.setAxisPaint(res.getDimension(R.dimen.chart_axis_stroke_width),
            res.getColor(R.color.signal_chart_axis_color));
      
      // configure labels
      
      mChartView.setLabelPaint(res.getDimension(R.dimen.chart_label_font_size),
            res.getColor(R.color.signal_chart_label_color));
      
      // set the background color
      
      Paint backgroundPaint = new Paint();
      backgroundPaint.setColor(res.getColor(R.color.signal_chart_bg_color));
      mChartView.setBackgroundPaint(backgroundPaint);
      return mChartView;
   }
   
   private String[] generateAxisLabelArray(int desiredNumLabels, float min, float max) {
      // Clamping to at least two labels keeps numLabels - 1 above zero in the increment division.
      int numLabels = (desiredNumLabels < 2) ? 2 : desiredNumLabels;
      String[] labels = new String[numLabels];
      float value = min;
      float increment = (max - min) / (numLabels - 1);
      for (int i = 0; i < numLabels; i++) {
         // The int cast truncates toward zero, so a fractional step such as 26.67 shows as whole
         // numbers.
         labels[i] = Integer.toString((int)value);
         value += increment;
      }
      return labels;
   }
   
   /**
    * Only valid while the view exists, since mChartView is set in onCreateView and cleared in
    * onDestroyView.
    */
   public void setChartData(Date updateTime, List<TimeSample>[] sampleLists, Paint[] paints) {
      mChartView.setChartData(updateTime, sampleLists, paints);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Drops the reference so the fragment does not keep the destroyed view.
      mChartView = null;
   }
}
