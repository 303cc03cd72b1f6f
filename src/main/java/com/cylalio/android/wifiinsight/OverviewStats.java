/*
 * Holds three mutable network counts, all, 2.4 GHz and 5 GHz, set together by the constructor.
 */
package com.cylalio.android.wifiinsight;

public class OverviewStats {
	public int count_all;
	public int count_2_4_ghz;
	public int count_5_ghz;
	
	public OverviewStats(int count_all, int count_2_4_ghz, int count_5_ghz) {
		this.count_all = count_all;
		this.count_2_4_ghz = count_2_4_ghz;
		this.count_5_ghz = count_5_ghz;
	}
}
