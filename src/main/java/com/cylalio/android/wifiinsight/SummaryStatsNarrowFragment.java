/*
 * Summary table variant that uses the shorter narrow row titles.
 */
package com.cylalio.android.wifiinsight;

public class SummaryStatsNarrowFragment extends SummaryStatsFragment {
   @Override
   protected boolean isNarrow() {return true;}
}
