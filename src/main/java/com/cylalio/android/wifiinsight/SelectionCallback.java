/*
 * Implemented by the host activity; fragments cast their activity to it to report a chosen
 * channel, AP, BSS, SSID or enum value.
 */
package com.cylalio.android.wifiinsight;

import android.support.v4.app.Fragment;

public interface SelectionCallback {
   public void onChannelSelected(int channel);
   public void onAPSelected(AP ap);
   public void onBSSSelected(BSS bss);
   public void onSSIDSelected(SSID ssid);
   public void onEnumSelected(Fragment fragment, int ordinal);
}
