/*
 * Immutable value at a point in time; the chart's line drawing and averaging do not cross a
 * disjoint sample.
 */
package com.cylalio.android.wifiinsight;

import java.util.Date;

public class TimeSample {
   public final Date date;
   public final float value;
   public final boolean disjoint;
   
   public TimeSample(Date date, float value, boolean disjoint) {
      this.date = date;
      this.value = value;
      this.disjoint = disjoint;
   }
}
