/*
 * Declares one method through which an implementer hands over an array of colour values.
 */
package com.cylalio.android.wifiinsight;

public interface ColorCallback
{
    public int[] getColors();
}
