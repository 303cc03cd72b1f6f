package com.cylalio.android.wifiinsight;

/**
 * Service list using the service_signal_item layout, with colorBackground enabled for its rows.
 */
public class SignalListFragment extends AbstractServiceListFragment {
   @Override
   protected int getItemLayoutResource() {
      return R.layout.service_signal_item;
   }
   
   @Override
   protected boolean colorBackground() {
      return true;
   }
}
