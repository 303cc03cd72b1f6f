/*
 * Groups the BSSs heard under one network name and keeps signal data derived from them. Names
 * compare without regard to case in compareTo, equals and hashCode, so "Home" and "HOME" are the
 * same SSID in hashed collections. updateDynamicData must run before getMaxRSSI, the band flags or
 * RSSIComparator give current values.
 */
package com.cylalio.android.wifiinsight;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SSID implements Comparable<SSID> {
   private String mSSIDString;
   private List<BSS> mBSSList;
   
   // updated by updateDynamicData()
   private int mMaxRSSI = WiFiData.RSSI_UNKNOWN;
   private int mSmoothedRSSI = WiFiData.RSSI_UNKNOWN;
   private boolean mHeardOn2p4GHz = false;
   private boolean mHeardOn5GHz = false;
   
   public SSID(String ssidString) {
      // An empty name is stored as null; toString then falls back to the first BSS's BSSID, so
      // such an SSID needs at least one BSS before it is printed.
      mSSIDString = (ssidString.length() == 0) ? null : ssidString;
      mBSSList = new ArrayList<>();
   }
   
   @Override
   public String toString() {
      return (mSSIDString != null) ? mSSIDString : mBSSList.get(0).getBSSID();
   }

   public void addBSS(BSS bss) {
      mBSSList.add(bss);
   }
   
   public void removeBSS(BSS bss) {
      mBSSList.remove(bss);
   }
   
   public int getBSSCount() {
      return mBSSList.size();
   }
   
   public int getAudibleBSSCount() {
      int count = 0;
      for (BSS bss : mBSSList)
         if (bss.isAudible())
            count++;
      return count;
   }
   
   @Override
   public int compareTo(SSID another) {
      return mSSIDString.compareToIgnoreCase(another.mSSIDString);
   }
   
   @Override
   public boolean equals(Object o) {
      boolean isEqual = false;
      try {
         SSID ssid = (SSID)o;
         // A null or non-SSID argument throws inside the try, which is caught, so the result stays
         // false.
         isEqual = mSSIDString.equalsIgnoreCase(ssid.mSSIDString);
      } catch (Exception e) {}
      return isEqual;
   }
   
   @SuppressLint("DefaultLocale")
   @Override
   public int hashCode() {return mSSIDString.toLowerCase().hashCode();}
   
   public void setSSIDString(String ssidString) {mSSIDString = ssidString;}
   
   public List<BSS> getBSSList() {
      return mBSSList;
   }
   
   /**
    * Updates the dynamic data: the maximum RSSI over all BSSs, the smoothed RSSI
    * of the strongest BSS, and whether the network is heard on 2.4 and/or 5GHz.
    */
   public void updateDynamicData() {
      // The max and band flags are reset, but the smoothed RSSI is copied from whichever BSS has
      // the highest last RSSI. For example, BSSs at -60 and -45 give a max of -45 and that BSS's
      // smoothed value.
      mMaxRSSI = WiFiData.RSSI_UNKNOWN;
      mHeardOn2p4GHz = false;
      mHeardOn5GHz = false;
      for (BSS bss : getBSSList()) {
         int rssi = bss.getLastRSSI();
         if (rssi > mMaxRSSI) {
            mMaxRSSI = rssi;
            mSmoothedRSSI = bss.getSmoothedRSSI();
         }
         // Each BSS needs channel info here. Frequencies at or above the 5 GHz minimum set the 5
         // GHz flag, others at or above the 2.4 GHz minimum set the 2.4 GHz flag, and lower ones
         // set neither.
         int frequency = bss.getChannelInfo().frequency;
         if (frequency >= ChannelInfo.MIN_5_GHZ_FREQUENCY)
            mHeardOn5GHz = true;
         else if (frequency >= ChannelInfo.MIN_2_4_GHZ_FREQUENCY)
            mHeardOn2p4GHz = true;
      }
   }
   
   /**
    * Sorts the strongest smoothed RSSI first, then by name ignoring case. For example, lhs -50 and
    * rhs -70 give -20, so lhs comes first.
    */
   public static class RSSIComparator implements Comparator<SSID> {
      @Override
      public int compare(SSID lhs, SSID rhs) {
         // rssi difference
         int diff = rhs.mSmoothedRSSI - lhs.mSmoothedRSSI;
         if (diff == 0)
               diff = lhs.compareTo(rhs);
         return diff;
      }
   }
 
   public int getMaxRSSI() {return mMaxRSSI;}
   public boolean heardOn2p4GHz() {return mHeardOn2p4GHz;}
   public boolean heardOn5GHz() {return mHeardOn5GHz;}}
