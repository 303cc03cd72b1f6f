/*
 * Narrow roam history list: rows show only the time when under a day old, else only the date.
 */
package com.cylalio.android.wifiinsight;

public class RoamHistoryListNarrowFragment extends RoamHistoryListFragment {
   @Override
   protected boolean isNarrow() {return true;}
}
