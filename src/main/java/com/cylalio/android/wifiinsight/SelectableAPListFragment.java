/*
 * AP list fragment variant with row selection turned on.
 */
package com.cylalio.android.wifiinsight;

public class SelectableAPListFragment extends APListFragment {
   @Override
   public boolean isSelectionEnabled() {return true;}
}
