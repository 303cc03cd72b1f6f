/*
 * Chooses a readable text color from a background's brightness.
 */
package com.cylalio.android.wifiinsight;

/**
 * Static utility methods.
 */
public class Util {
   
   
   /**
    * Sums the RGB bytes and ignores alpha. For example, 0xFFC8C8C8 gives 200+200+200 = 600, which
    * is at least 400, so the alternate color is returned.
    */
   public static int getTextColorForBackground(int backgroundColor, int preferredTextColor, int alternateTextColor) {
      int blue  = backgroundColor & 0xff;
      int green = (backgroundColor >> 8) & 0xff;
      int red   = (backgroundColor >> 16) & 0xff;
      return (blue + green + red) >= 400 ? alternateTextColor : preferredTextColor;
   }
}
