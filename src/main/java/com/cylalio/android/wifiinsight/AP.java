/*
 * Represents an access point as a sorted list of BSSID ranges, plus the set of BSS objects
 * currently heard from it. addBSSRange, which loading from JSON also uses, re-sorts the ranges,
 * may refine the vendor and renames APs the user did not name. updateDynamicData must run before
 * getMaxRSSI, the band flags or RSSIComparator reflect the active BSS set.
 */
package com.cylalio.android.wifiinsight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AP implements Comparable<AP> {
	private static final String JSON_NAME = "name";
	private static final String JSON_AUTO_RANGING = "autoRanging";
	private static final String JSON_BSS_RANGE_ARRAY = "bssRangeArray";
	/**
	 * Shared by all APs; it must be set before unnamed APs without a vendor are named, or string
	 * concatenation starts their name with "null".
	 */
	private static String sUnknownAPVendorPrefix;
	
	private String mName;            // user chosen or assigned name
	private boolean mUserConfigured = false;
	private boolean mAutoRangingEnabled = true;
	private String mVendor;          // usually from OUI of first BSSID, but may be from later if not locally assigned
	private boolean mVendorIsFromLocalBSSID = false;
	/**
	 * Kept sorted by addBSSRange; index 0 drives the assigned name and serves as the AP's
	 * identifying BSSID in other screens.
	 */
	private ArrayList<BSSRange> mBSSRangeList = new ArrayList<BSSRange>();
	private HashSet<BSS> mActiveBSSSet = new HashSet<BSS>();
	private int mMaxRSSI = WiFiData.RSSI_UNKNOWN;
	private int mSmoothedRSSI = WiFiData.RSSI_UNKNOWN;
	private boolean mHeardOn2p4GHz = false;
	private boolean mHeardOn5GHz = false;

	public AP() {
		// Placeholder from Object.toString; updateAssignedName replaces it once a range is added,
		// because this AP is not user configured.
		mName = super.toString();
	}
	
	public AP(String apName) {
		mName = apName;
		mUserConfigured = true;
	}
	
	public AP(JSONObject apJsonObject) throws JSONException {
		mName = apJsonObject.getString(JSON_NAME);
		// Auto-ranging stays enabled when the key is absent, but the range array is required and
		// getJSONArray throws without it.
		if (apJsonObject.has(JSON_AUTO_RANGING)) {
			mAutoRangingEnabled = apJsonObject.getBoolean(JSON_AUTO_RANGING);
		}
		mUserConfigured = true;
		
		JSONArray bssRangeJsonArray = apJsonObject.getJSONArray(JSON_BSS_RANGE_ARRAY);
		for (int i = 0; i < bssRangeJsonArray.length(); ++i) {
			JSONObject bssRangeJsonObject = bssRangeJsonArray.getJSONObject(i);
			addBSSRange(new BSSRange(this, bssRangeJsonObject));
		}
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_NAME, mName);
		json.put(JSON_AUTO_RANGING, mAutoRangingEnabled);
		
		JSONArray bssRangeJsonArray = new JSONArray();
		for (BSSRange bssRange : mBSSRangeList) {
			bssRangeJsonArray.put(bssRange.toJSON());
		}
		json.put(JSON_BSS_RANGE_ARRAY, bssRangeJsonArray);
		
		return json;
	}
	
	public void addBSSRange(BSSRange bssRange) {
		mBSSRangeList.add(bssRange);
		Collections.sort(mBSSRangeList);
		boolean isLocallyAssigned = BSSKeys.isLocallyAssigned(bssRange.keys);
		// A vendor is looked up only when none is known, or when the current one came from a
		// locally assigned BSSID and this one did not; a null lookup keeps the old vendor.
		if (mVendor == null || (mVendorIsFromLocalBSSID && !isLocallyAssigned)) {
			String vendor = OUI.getVendor(bssRange.bssid);
			if (vendor != null) {
				mVendor = vendor;
				mVendorIsFromLocalBSSID = isLocallyAssigned;
			}
		}
		updateAssignedName();
	}
	
	public boolean bssidIsInAPsRange(BSSKeys bssKeys) {
		boolean result = false;
		for (BSSRange range : mBSSRangeList) {
			// Half-open match on the numeric key: a range starting at 100 with count 4 covers 100
			// to 103 but not 104.
			if (bssKeys.longKey >= range.keys.longKey &&
					bssKeys.longKey < range.keys.longKey + range.count) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void updateAssignedName() {
		// User-chosen names are never overwritten, and with no ranges the current name stays.
		if (!mUserConfigured && mBSSRangeList.size() > 0) {
			BSSRange range = mBSSRangeList.get(0);
			if (mVendor == null) {
				// Uses the first range's BSSID with its first eight characters dropped, after the
				// vendor or the unknown-vendor prefix.
				mName = sUnknownAPVendorPrefix + range.bssid.substring(8, range.bssid.length());
			} else {			
				mName = mVendor + range.bssid.substring(8, range.bssid.length());
			}
		}
	}
	
	public List<BSSRange> getBSSRangeList() {
		// Returns the live list, so additions made through it skip sorting, vendor lookup and
		// renaming.
		return mBSSRangeList;
	}

	public void clearRangeList() {
		mBSSRangeList = new ArrayList<BSSRange>();
	}

	public BSS[] getActiveBSSArray() {
		return mActiveBSSSet.toArray(new BSS[0]);
	}

	public void addBSS(BSS bss) {
		mActiveBSSSet.add(bss);
	}
	
	public void removeBSS(BSS bss) {
		mActiveBSSSet.remove(bss);
	}
	
	public List<BSS> getBSSList() {
		return new ArrayList<BSS>(mActiveBSSSet);
	}
	
	public List<BSS> removeAllBSSs() {
		ArrayList<BSS> listOfBSSs = new ArrayList<BSS>(mActiveBSSSet);
		mActiveBSSSet.clear();
		return listOfBSSs;
	}
	
	public int getActiveBSSCount() {
		return mActiveBSSSet.size();
	}
	
	public int getAudibleBSSCount() {
		int count = 0;
		for (BSS bss : mActiveBSSSet) {
			if (bss.isAudible()) {
				++count;
			}
		}
		return count;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getVendor() {
		return mVendor;
	}

	public void setVendor(String vendor) {
		mVendor = vendor;
	}
	
	public boolean isUserConfigured() {
		return mUserConfigured;
	}

	public void setUserConfigured(boolean userConfigured) {
		mUserConfigured = userConfigured;
	}

	public boolean isAutoRangingEnabled() {
		return mAutoRangingEnabled;
	}

	public void setAutoRangingEnabled(boolean autoRangingEnabled) {
		mAutoRangingEnabled = autoRangingEnabled;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	@Override
	public int compareTo(AP rhs) {
		int result = mName.compareToIgnoreCase(rhs.mName);
		// Names compare ignoring case; distinct APs with equal names, such as "Home" and "home",
		// are then ordered by hash code so neither compares equal to the other.
		if (result == 0 && this != rhs) {
			result = this.hashCode() - rhs.hashCode();
		}
		return result;
	}
	
	public void updateDynamicData() {
		mMaxRSSI = WiFiData.RSSI_UNKNOWN;
		mSmoothedRSSI = WiFiData.RSSI_UNKNOWN;
		mHeardOn2p4GHz = false;
		mHeardOn5GHz = false;
		for (BSS bss : getBSSList()) {
			int bssRSSI = bss.getLastRSSI();
			// The smoothed RSSI comes from the BSS with the strongest last reading, not the
			// strongest smoothed one.
			if (bssRSSI > mMaxRSSI) {
				mMaxRSSI = bssRSSI;
				mSmoothedRSSI = bss.getSmoothedRSSI();
			}
			int frequency = bss.getChannelInfo().frequency;
			// A frequency at or above the 5 GHz minimum marks only 5 GHz, one between the two
			// minimums marks 2.4 GHz, and anything lower marks neither.
			if (frequency >= ChannelInfo.MIN_5_GHZ_FREQUENCY) {
				mHeardOn5GHz = true;
			} else if (frequency >= ChannelInfo.MIN_2_4_GHZ_FREQUENCY) {
				mHeardOn2p4GHz = true;
			}
		}
	}
	
	public int getMaxRSSI() {
		return mMaxRSSI;
	}
	
	public boolean heardOn2p4GHz() {
		return mHeardOn2p4GHz;
	}
	
	public boolean heardOn5GHz() {
		return mHeardOn5GHz;
	}
	
	public static class RSSIComparator implements Comparator<AP> {
		@Override
		public int compare(AP lhs, AP rhs) {
			// Strongest smoothed RSSI first: for -40 and -70, rhs minus lhs is -30, so the -40 AP
			// sorts ahead; equal values fall back to name order.
			int result = rhs.mSmoothedRSSI - lhs.mSmoothedRSSI;
			if (result == 0) {
				result = lhs.compareTo(rhs);
			}
			return result;
		}			
	}

	public static void setUnknownAPVendorPrefix(String unknownAPVendorPrefix) {
		sUnknownAPVendorPrefix = unknownAPVendorPrefix;
	}
}
