/*
 * Network list fragment variant with row selection turned on.
 */
package com.cylalio.android.wifiinsight;

public class SelectableNetworkListFragment extends NetworkListFragment {
   @Override
   public boolean isSelectionEnabled() {return true;}   
}
