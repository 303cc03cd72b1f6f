/*
 * Splits a colon-separated hex BSSID into numeric keys: the first three octets, the last three,
 * all six as one long, and the middle four. The long constructor rebuilds the same fields from a
 * packed key.
 */
package com.cylalio.android.wifiinsight;

import java.io.Serializable;

public class BSSKeys implements Serializable {
	public long longKey;
	public int middle4;
	public int ouiKey;
	public int bssKey;
	/**
	 * Selects bit 0x02 of the first octet in the 48-bit key.
	 */
	public static final long LA_BIT_MASK = 0x20000000000L;
	
	public BSSKeys(String bssid) {
		String[] fields = bssid.split(":");
		ouiKey = parseHexOctetsToInt(fields, 0, 2);
		bssKey = parseHexOctetsToInt(fields, 3, 5);
		// Example: 00:1A:2B:3C:4D:5E gives ouiKey 0x001A2B, bssKey 0x3C4D5E, longKey
		// 0x001A2B3C4D5E and middle4 0x1A2B3C4D.
		longKey = (((long) ouiKey) << 24) + bssKey;
		middle4 = (int) (longKey >> 8);
	}
	
	public BSSKeys(long key) {
		longKey = key;
		middle4 = (int) (key >> 8);
		ouiKey = (int) (key >> 24);
		bssKey = ((int) key) & 0x00FFFFFF;
	}
	
	private static int parseHexOctetsToInt(String[] fields, int start, int end) {
		int value = 0;
		for (int i = start; i <= end; i++)
			value = (value << 8) + (Integer.parseInt(fields[i], 16) & 0xFF);
		return value;
	}
	
	public static boolean isLocallyAssigned(BSSKeys apKeys) {
		return (apKeys.longKey & LA_BIT_MASK) != 0;
	}
}
