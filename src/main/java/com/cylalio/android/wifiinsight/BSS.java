/*
 * Tracks one BSS heard in scans: its identity and owning AP, the channel derived from its
 * frequency, capabilities parsed into security and other summaries, and a bounded newest-first
 * history of RSSI samples with a running maximum and a smoothed value. The constructor and update
 * pass each scan result through the same channel, capabilities and RSSI steps; update also marks a
 * sample as disjoint after a gap. The comparators order entries by BSSID, by smoothed signal, or
 * by a staleness metric for pruning.
 */
package com.cylalio.android.wifiinsight;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class BSS implements Comparable<BSS> {
	/**
	 * Cap on stored samples; the oldest one is dropped once it is exceeded.
	 */
	private static final int MAX_SAMPLES = 200;
	/**
	 * 90 s: if the newest sample is older than this, getLastRSSI reports unknown, and a sixth of
	 * it, 15 s, is the gap that starts a new run in update.
	 */
	private static final int SAMPLE_TIMEOUT_INTERVAL_MS = 90000;
	
	private final String mBSSID;
	private AP mAP;
	private int mColorHash;
	private long mLastUpdateTime;
	private SSID mSSID;
	private ChannelInfo mChannelInfo;
	private int mFrequency;
	/**
	 * Starts empty, so an empty capabilities string is never parsed and the security and other
	 * summaries stay null until a non-empty one arrives.
	 */
	private String mAllCapabilities = "";
	private String mSecurityCapabilities;
	private String mOtherCapabilities;
	private boolean mIsAudible = true;
	private boolean mIsInfrastructure = false;
	private boolean mIsAdHoc = false;
	private int mMaxRSSI = WiFiData.RSSI_UNKNOWN;
	private int mSmoothedRSSI = WiFiData.RSSI_UNKNOWN;
	private List<TimeSample> mRSSISamples = new ArrayList<TimeSample>();
	
	public BSS(String bssid, AP ap, int colorHash, Date date, SSID ssid,
			   int frequency, int rssi, String capabilities) {
		mBSSID = bssid;
		mAP = ap;
		mColorHash = colorHash;
		mSSID = ssid;
		mLastUpdateTime = date.getTime();
		// mFrequency starts at 0, so a first frequency of 0 leaves mChannelInfo null.
		updateChannelInfo(frequency);
		updateCapabilities(capabilities);
		// The first sample always starts a new run.
		updateRSSI(date, true, rssi);
	}
	
	public void update(Date date, int frequency, int rssi, String capabilities) {
		long timeMS = date.getTime();
		// a gap longer than a sixth of the sample timeout starts a new disjoint run of samples
		boolean disjoint = (timeMS - mLastUpdateTime) > SAMPLE_TIMEOUT_INTERVAL_MS / 6;
		mLastUpdateTime = timeMS;
		updateChannelInfo(frequency);
		updateCapabilities(capabilities);
		updateRSSI(date, disjoint, rssi);
	}
	
	private void updateCapabilities(String capabilities) {
		if ((capabilities != null) && !capabilities.equals(mAllCapabilities)) {
			mAllCapabilities = capabilities;
			parseCapabilities(capabilities);
		}
	}
	
	private void updateChannelInfo(int frequency) {
		// The channel lookup is redone only when the frequency changes.
		if (frequency != mFrequency) {
			mFrequency = frequency;
			mChannelInfo = ChannelInfo.getChannelByFreq(frequency);
		}
	}
	
	private void parseCapabilities(String capabilities) {
		if (capabilities != null) {
			boolean infra = false;
			boolean adhoc = false;
			
			StringBuilder other = new StringBuilder();
			HashSet<String> securityTokenSet = new HashSet<String>();
			// Example: [WPA2-PSK-CCMP][WPS][ESS] yields the tokens WPA2-PSK-CCMP, WPS and ESS; the
			// first two fill the security set with WPA2, PSK, CCMP and WPS, and ESS marks
			// infrastructure.
			StringTokenizer capTokenizer = new StringTokenizer(capabilities, "[]", false);
			while (capTokenizer.hasMoreTokens()) {
				String capToken = capTokenizer.nextToken();
				if (capToken.contains("WPA") || capToken.contains("WEP") || capToken.contains("WPS")) {
					// security tokens are split on both - and +
					StringTokenizer securityTokenizer = new StringTokenizer(capToken, "-+", false);
					while (securityTokenizer.hasMoreTokens())
						securityTokenSet.add(securityTokenizer.nextToken());
				} else if (capToken.contains("ESS"))
					infra = true;
				else if (capToken.contains("IBSS"))
					adhoc = true;
				else				
					append(capToken, other, ", ");
			}
			// ESS wins when both ESS and IBSS appear.
			if (infra) {
				mIsInfrastructure = true;
				mIsAdHoc = false;
			} else if (adhoc) {
				mIsInfrastructure = false;
				mIsAdHoc = true;
			} else {
				mIsInfrastructure = false;
				mIsAdHoc = false;
			}
			mOtherCapabilities = other.toString();

			StringBuilder security = new StringBuilder();
			
			// Each appendIfPresent removes its token from the set, so only unrecognized tokens are
			// left for the final loop; the example above ends as WPA2, PSK, CCMP, WPS.
			appendIfPresent("WEP", security, securityTokenSet, "/" );
			appendIfPresent("WPA", security, securityTokenSet, "/" );
			appendIfPresent("WPA2", security, securityTokenSet, "/" );
			
			// OPEN is reported only when none of WEP, WPA or WPA2 was present.
			if (security.length() == 0)
				security.append("OPEN");

			appendIfPresent("PSK", security, securityTokenSet, ", " );
			appendIfPresent("EAP", security, securityTokenSet, ", " );
			
			StringBuilder ciphers = new StringBuilder();
			appendIfPresent("TKIP", ciphers, securityTokenSet, "/" );
			appendIfPresent("CCMP", ciphers, securityTokenSet, "/" );
			if (ciphers.length() != 0)
				append(ciphers.toString(), security, ", ");
			
			appendIfPresent("WPS", security, securityTokenSet, ", " );
			
			if (!securityTokenSet.isEmpty()) {
				// append any remaining unrecognized tokens
				Iterator<String> iter = securityTokenSet.iterator(); 
				while (iter.hasNext())
					append(iter.next(), security, ", ");
			}
			
			mSecurityCapabilities = security.toString();
		} else {
			mOtherCapabilities = "";
			mSecurityCapabilities= "";
		}
	}
	
	private static void append(String token, StringBuilder builder, String separator) {
		if (builder.length() != 0)
			builder.append(separator);
		builder.append(token);
	}

	private static void appendIfPresent(String token, StringBuilder builder, HashSet<String> tokenSet, String separator) {
		if (tokenSet.remove(token)) {
			if (builder.length() != 0)
				builder.append(separator);
			builder.append(token);
		}
	}
	
	private void updateRSSI(Date date, boolean disjoint, int rssi) {
		// Unknown readings are ignored entirely: no sample is added and the maximum and smoothed
		// values stay as they were.
		if (rssi != WiFiData.RSSI_UNKNOWN) {
			if (rssi > mMaxRSSI) {
				mMaxRSSI = rssi;
			}
			
			// exponential smoothing of the RSSI
			if (mSmoothedRSSI != WiFiData.RSSI_UNKNOWN) {
				// Example: smoothed -60 and new -70 give (-180 - 70) / 4 = -62, since integer
				// division truncates toward zero.
				mSmoothedRSSI = (mSmoothedRSSI * 3 + rssi) / 4;
			} else
				mSmoothedRSSI = rssi;
			
			// Checked before the new sample is added, so a missing or expired previous sample also
			// starts a new run.
			disjoint = disjoint || (getLastRSSI() == WiFiData.RSSI_UNKNOWN);
			// Index 0 always holds the newest sample.
			mRSSISamples.add(0, new TimeSample(date, rssi, disjoint));
			
			// drop the oldest sample once the limit is exceeded
			int size = mRSSISamples.size();
			if (size > MAX_SAMPLES)
				mRSSISamples.remove(size - 1);
		}
	}
	
	public AP getAP() {
		return mAP;
	}
	
	public void setAP(AP ap) {
		mAP = ap;
	}
	
	public int getColorHash() {
		return mColorHash;
	}
	
	public SSID getSSID() {
		return mSSID;
	}
	
	public void setSSID(SSID ssid) {
		mSSID = ssid;
	}

	public ChannelInfo getChannelInfo() {
		return mChannelInfo;
	}

	public String getBSSID() {
		return mBSSID;
	}
	
	public String getVendor() {
		return mAP.getVendor();
	}
	
	public String getCapabilities() {
		return mAllCapabilities;
	}
	
	public String getSecurityCapabilities() {
		return mSecurityCapabilities;
	}
	
	public String getOtherCapabilities() {
		return mOtherCapabilities;
	}
	
	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}
	
	public List<TimeSample> getRSSISamples() {
		// Returns the live list, so callers see later additions and removals.
		return mRSSISamples;
	}

	public boolean isInfrastructure() {
		return mIsInfrastructure;
	}

	public boolean isAdHoc() {
		return mIsAdHoc;
	}

	public void setAudible(boolean isAudible) {
		mIsAudible = isAudible;
	}
	
	public boolean isAudible() {
		return mIsAudible;
	}
	
	public int getLastRSSI() {
		if (mRSSISamples.size() > 0) {
			TimeSample sample = mRSSISamples.get(0);
			if (sample != null) {
				long intervalMS = new Date().getTime() - sample.date.getTime();
				if (intervalMS < SAMPLE_TIMEOUT_INTERVAL_MS)
					return (int) sample.value;
			}
		}
		return WiFiData.RSSI_UNKNOWN;
	}
	
	public int getSmoothedRSSI() {
		return mSmoothedRSSI;
	}

	@Override
	public int compareTo(BSS another) {
		int sign = mBSSID.compareTo(another.mBSSID);

		// Distinct objects with the same BSSID are ordered by hash code, so they do not compare as
		// equal.
		if ((sign == 0) && (this != another))
			sign = this.hashCode() - another.hashCode();
		
		return sign;
	}

	public static class RSSIComparator implements Comparator<BSS> {
		@Override
		public int compare(BSS lhs, BSS rhs) {
			// Stronger smoothed signal comes first: lhs -50 and rhs -70 give -20, putting lhs
			// ahead; ties fall back to BSSID order.
			int rssiDiff = rhs.mSmoothedRSSI - lhs.mSmoothedRSSI;
			if (rssiDiff == 0)
				rssiDiff = lhs.compareTo(rhs);
			return rssiDiff;
		}
	}
	
	public static class GarbageCollectionComparator implements Comparator<BSS> {
		private long mReferenceTime;
		
		public GarbageCollectionComparator(Date refTime) {
			// Reference time for measuring how long ago each entry was last updated.
			mReferenceTime = refTime.getTime();
		}
		
		@Override
		public int compare(BSS lhs, BSS rhs) {
			// Older updates and weaker signals both give a more negative product, and the larger
			// metric sorts first. The metrics are compared as longs, so no difference is truncated.
			long lhsMetric = (mReferenceTime - lhs.mLastUpdateTime) * lhs.mSmoothedRSSI;
			long rhsMetric = (mReferenceTime - rhs.mLastUpdateTime) * rhs.mSmoothedRSSI;
			return Long.signum(rhsMetric - lhsMetric);
		}
	}
}
