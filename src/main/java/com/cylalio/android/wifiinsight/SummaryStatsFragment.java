/*
 * Shows a table of counts for networks, APs and services, each as a total plus 2.4 GHz and 5 GHz
 * columns. onCreateView inflates the table and caches its nine value cells, and
 * onSummaryStatsUpdate writes the OverviewStats counts into them. The narrow subclass only swaps
 * in shorter row titles through isNarrow.
 */
package com.cylalio.android.wifiinsight;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SummaryStatsFragment extends Fragment {

   private View mView;
   private TextView mNetworksTotalView;
   private TextView mNetworks2_4View;
   private TextView mNetworks5View;
   private TextView mAPsTotalView;
   private TextView mAPs2_4View;
   private TextView mAPs5View;
   private TextView mServicesTotalView;
   private TextView mServices2_4View;
   private TextView mServices5View;

   public SummaryStatsFragment() {
      super();
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      mView = inflater.inflate(R.layout.summary_stats_table, parent, false);
      // Narrow mode replaces only the three row titles with shorter strings; the value cells are
      // unchanged.
      if (isNarrow()) {
         Resources res = getResources();
         ((TextView)mView.findViewById(R.id.summaryStatsNetworksTitle)).setText(res.getText(R.string.networks_row_label_narrow));
         ((TextView)mView.findViewById(R.id.summaryStatsAPsTitle)).setText(res.getText(R.string.aps_row_label_narrow));
         ((TextView)mView.findViewById(R.id.summaryStatsServicesTitle)).setText(res.getText(R.string.services_row_label_narrow));
      }
      // Cells are found once here so that each update only sets text.
      mNetworksTotalView = (TextView)mView.findViewById(R.id.summaryStatsNetworksTotal);
      mNetworks2_4View = (TextView)mView.findViewById(R.id.summaryStatsNetworks2_4GHz);
      mNetworks5View = (TextView)mView.findViewById(R.id.summaryStatsNetworks5GHz);
      mAPsTotalView = (TextView)mView.findViewById(R.id.summaryStatsAPsTotal);
      mAPs2_4View = (TextView)mView.findViewById(R.id.summaryStatsAPs2_4GHz);
      mAPs5View = (TextView)mView.findViewById(R.id.summaryStatsAPs5GHz);
      mServicesTotalView = (TextView)mView.findViewById(R.id.summaryStatsServicesTotal);
      mServices2_4View = (TextView)mView.findViewById(R.id.summaryStatsServices2_4GHz);
      mServices5View = (TextView)mView.findViewById(R.id.summaryStatsServices5GHz);
      return mView;
   }
   
   public void onSummaryStatsUpdate(OverviewStats networkStats, OverviewStats apStats, OverviewStats serviceStats) {
      // Updates that arrive before onCreateView are ignored because the cell references are still
      // null. All three stats objects must be non-null.
      if (mView != null) {
         mNetworksTotalView.setText(Integer.toString(networkStats.count_all));
         mNetworks2_4View.setText(Integer.toString(networkStats.count_2_4_ghz));
         mNetworks5View.setText(Integer.toString(networkStats.count_5_ghz));
         mAPsTotalView.setText(Integer.toString(apStats.count_all));
         mAPs2_4View.setText(Integer.toString(apStats.count_2_4_ghz));
         mAPs5View.setText(Integer.toString(apStats.count_5_ghz));
         mServicesTotalView.setText(Integer.toString(serviceStats.count_all));
         mServices2_4View.setText(Integer.toString(serviceStats.count_2_4_ghz));
         mServices5View.setText(Integer.toString(serviceStats.count_5_ghz));
      }
   }
   
   /**
    * Subclasses return true to get the short row titles.
    */
   protected boolean isNarrow() {return false;}
}
