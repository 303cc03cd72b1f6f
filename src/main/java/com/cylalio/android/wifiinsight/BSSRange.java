/*
 * Holds a BSSID paired with a count, tied in memory to an AP but written to and read from JSON as
 * only those two values. Equality and ordering both compare the BSSID ignoring letter case and
 * then the count.
 */
package com.cylalio.android.wifiinsight;

import android.annotation.SuppressLint;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BSSRange implements Comparable<BSSRange>, Serializable {
	private static final String JSON_BSSID = "bssid";
	private static final String JSON_COUNT = "count";

	// the AP is not serialized with its range
	public transient AP ap;
	public BSSKeys  keys;
	public String bssid;
	public int    count;

	public BSSRange(AP ap, BSSKeys keys, String bssid, int count) {
		this.ap = ap;
		this.keys  = keys;
		this.bssid = bssid;
		this.count = count;
	}

	/**
	 * keys is rebuilt from the stored BSSID because toJSON writes only bssid and count, and ap
	 * comes from the caller.
	 */
	public BSSRange(AP ap, JSONObject jObj) throws JSONException {
		this.ap = ap;
		bssid = jObj.getString(JSON_BSSID);
		count = jObj.getInt(JSON_COUNT);
		keys = new BSSKeys(bssid);
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put(JSON_BSSID, bssid);
		jObj.put(JSON_COUNT, count);

        return jObj;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BSSRange) {
			BSSRange bssRange = (BSSRange)obj;
			if (bssid.equalsIgnoreCase(bssRange.bssid) && count == bssRange.count) {
				return true;
			}
		}

		return false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int hashCode() {
		// Only the lower-cased BSSID is hashed, so BSSIDs that differ just in letter case hash
		// alike, and ranges that differ only in count share a hash but stay unequal.
		return bssid.toLowerCase().hashCode();
	}

	public int compareTo(BSSRange br) {
		int res = bssid.compareToIgnoreCase(br.bssid);

		if (res == 0) {
			// Ties on BSSID are ordered by count, for example counts 3 and 5 give -2.
			res = count - br.count;
		}

		return res;
	}
}
