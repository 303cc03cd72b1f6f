/*
 * Records a roam to a BSS at a date, caching that BSS's SSID at construction; a null BSS leaves
 * the SSID null.
 */
package com.cylalio.android.wifiinsight;

import java.util.Date;

public class RoamEntry {
	private final BSS mBSS;
	private final Date mDate;
	private final SSID mSSID;
	
	public RoamEntry(Date date, BSS bss) {
		mDate = date;
		mBSS = bss;
		if (bss != null) {
			mSSID = bss.getSSID();
		} else {
			mSSID = null;
		}
	}

	public Date getDate() {return mDate;}

	public BSS getBSS() {return mBSS;}

	public SSID getSSID() {return mSSID;}
	
	@Override
	public String toString() {
		return mSSID.toString() + ' ' + mBSS.getAP().getName();
	}
}
