/*
 * Service list that renders rows with the service_info_item layout.
 */
package com.cylalio.android.wifiinsight;

public class ServiceListFragment extends AbstractServiceListFragment {
   @Override
   protected int getItemLayoutResource() {
      return R.layout.service_info_item;
   }
}
