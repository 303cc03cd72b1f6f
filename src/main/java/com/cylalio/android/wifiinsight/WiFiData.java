package com.cylalio.android.wifiinsight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * WiFi data repository and polling loop.
 */
public class WiFiData {
	static public final String TAG = "WiFiData";
	
	/**
	 * A BSS counts as audible only if its last RSSI is at least this value and it was updated
	 * within AUDIBLE_TIME_THRESHOLD; update() applies both tests on every poll.
	 */
	static public final float AUDIBLE_RSSI_THRESHOLD = -95.0f;
	static public final int AUDIBLE_TIME_THRESHOLD = 65 * 1000;		//milliseconds
	/**
	 * Sentinel for an unknown signal level, and also the floor that mRSSIThreshold never drops
	 * below, so a threshold of RSSI_UNKNOWN admits every new BSS.
	 */
	static public final int RSSI_UNKNOWN = -9999;
	static public final int DISJOINT_THRESHOLD = 15 * 1000;			//milliseconds
	
	private static final int MAX_ROAM_ENTRIES = 10;
	private static final int MAX_BSS_ENTRIES = 200;
	/**
	 * Maximum distance in BSS key units for a BSSID to extend an existing range or join a nearby
	 * AP; the test is strict, so a gap of 63 qualifies and 64 does not.
	 */
	private static final int BSS_CONSOLIDATION_THRESHOLD = 64;
	
	private static final int POLLING_INTERVAL = 3 * 1000;			//milliseconds
	private static final int INITIAL_POLLING_INTERVAL = 500;		//milliseconds
	private static final int POLLED_DATA = 0;
	
	private static final String AP_FILENAME = "aps.json";			//filename for LDBSS store.
	
	static private WiFiData sWiFiData = null;						// Singleton WiFiData instance.
	static private SSID sAllSSIDs;									//pseudo SSID for all SSIDs
	static private SSID sHiddenSSID;								//pseudo SSID for all hidden SSIDs
	static private AP sAllAPs;										//pseudo AP used to represent "all APs."
	
	static private Context sAppContext;								//A reference to the current app context.
	static private Handler sHandler;								//handler for WiFi scanner messages.

	private BSS mCurrentBSS = null;									//Currently associated BSS.
	
	/**
	 * Range lookup keyed first by OUI key, then by the lowest BSS key of each range; a range
	 * covers keys from bssKey up to bssKey + count - 1.
	 */
	private SparseArray<TreeMap<Integer, BSSRange>> mBSSEntryList = new SparseArray<TreeMap<Integer, BSSRange>>();
	/**
	 * Second index over the same ranges, keyed by middle4 and kept sorted by bssKey;
	 * insertBSSRange and removeRange must keep it in step with mBSSEntryList.
	 */
	private SparseArray<List<BSSRange>> mMiddle4Array = new SparseArray<List<BSSRange>>();
	
	private HashMap<String, BSS> mBSSMap = new HashMap<String, BSS>();
	private HashMap<String, SSID> mSSIDMap = new HashMap<String, SSID>();
	private List<AP> mAPList = new ArrayList<AP>();
	private List<RoamEntry> mRoamHistory = new ArrayList<RoamEntry>();
	public List<TimeSample> mAssocRSSISamples = new ArrayList<TimeSample>();
	private PollingThread mPollingThread; 
	/**
	 * Minimum RSSI for a new BSS to be added. It starts at RSSI_UNKNOWN so everything is accepted,
	 * is raised by shrinkBSSList, and then falls by one on every poll that does not shrink.
	 */
	private int mRSSIThreshold = RSSI_UNKNOWN;

	private WiFiSimulator mWiFiSimulator;
	
	/**
	 * Capture and hold a set of polled WiFi status data.
	 *
	 */
	private class PolledData {
		public Date date;							//date of poll
		public String assocBSSID;					//BSSID of associated AP.
		public List scanResults;				//list of visible APs.
	}
	
	/**
	 * Polls connection info and scan results on a background thread and hands each snapshot to the
	 * handler, so all repository changes happen in update() on the handler's thread.
	 */
	private class PollingThread extends Thread {
		private int mPollCount = 0;
		private WiFiSimulator mSimulator;
		private Handler mUIHandler;
		private boolean mContinue = true;
		
		private PollingThread(Handler uiHandler, WiFiSimulator simulator) {
			mUIHandler = uiHandler;
			mSimulator = simulator;
		}
		
		@Override
		public void run() {
			try {
				while (mContinue) {
					PolledData polledData = new PolledData();
					polledData.date = new Date();
					if (mSimulator != null) {
						// This branch is selected by the simulator passed to the thread, but the
						// calls go through the outer field; both hold the same object when started
						// from start().
						mWiFiSimulator.updatePosition();
						mWiFiSimulator.getWifiState();		// no need to save value.
						polledData.assocBSSID = mWiFiSimulator.getBSSID();
						polledData.scanResults  = mWiFiSimulator.getScanResults();
					}
					else {
						WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
						mWifiManager.getWifiState();		// no need to save value.
						polledData.assocBSSID = wifiInfo.getBSSID();
						polledData.scanResults  = mWifiManager.getScanResults();
						// Results read above come from the previous scan; this request refreshes
						// them for the next poll, so the first poll may return an empty or stale
						// list.
						mWifiManager.startScan();
					}
					// An all-zero BSSID is treated as not associated, so update() records a roam
					// to no BSS.
					if (polledData.assocBSSID != null && polledData.assocBSSID.equals("00:00:00:00:00:00")) {
						polledData.assocBSSID = null;
					}
					mUIHandler.sendMessage(mUIHandler.obtainMessage(POLLED_DATA, polledData));
		
					try {
						// Only the first sleep is short, so the first screen fills quickly, after
						// which polling runs every POLLING_INTERVAL.
						if (mPollCount++ < 1)
							sleep(INITIAL_POLLING_INTERVAL);
						else
							sleep(POLLING_INTERVAL);
					} catch (InterruptedException e) {}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		public void quit() {
			mContinue = false;
			interrupt();
		}
	}

	@SuppressLint("HandlerLeak")
	public void start() {
		if (mPollingThread == null) {
			if (sHandler == null) {
				sHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case POLLED_DATA:
							update(msg.obj);
							break;
						}
					}
					
				};
			}
			mPollingThread = new PollingThread(sHandler, mWiFiSimulator);
			mPollingThread.start();
		}
	}
	
	/**
	 * Requests the thread to end without waiting for it, so one more already-sent snapshot may
	 * still reach update().
	 */
	public void stop() {
		if (mPollingThread != null) {
			mPollingThread.quit();
			mPollingThread = null;
		}
	}

	// Private constructor invoked by static method get().
	private WiFiData(Context context) {
		// The application context is kept rather than the caller's context, because the singleton
		// outlives any single activity.
		sAppContext = context.getApplicationContext();
		mWifiManager = (WifiManager) sAppContext.getSystemService(Context.WIFI_SERVICE);
		
		Resources res = sAppContext.getResources();

		if (sAllSSIDs == null) {
			sAllSSIDs = new SSID(res.getString(R.string.all_networks));
		}
		if (sHiddenSSID == null) {
			sHiddenSSID = new SSID(res.getString(R.string.hidden_networks));
			// The hidden pseudo SSID is registered under its display name so it appears in the
			// SSID list from the start.
			mSSIDMap.put(sHiddenSSID.toString(), sHiddenSSID);
		}
		if (sAllAPs == null) {
			sAllAPs = new AP(res.getString(R.string.all_aps));
		}

		// read defined APs from persistent store
		try {
			APJSONSerializer serializer = new APJSONSerializer(sAppContext, AP_FILENAME);
			List<AP> aps = serializer.loadAPs();
			// Each stored AP's ranges are indexed before the AP is listed, so BSSIDs seen later
			// map back to the configured APs.
			for (AP ap : aps) {
				List<BSSRange> ranges = ap.getBSSRangeList();
				for (BSSRange range : ranges) {
					insertBSSRange(range);
				}
				mAPList.add(ap);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error loading APs:  ", e);
		}

		// a configured test AP forces simulation mode
		AP testAP = getAPByBSSID("00:00:0c:00:01:00");
		boolean simulateWiFi = false;
		if (testAP != null) {
			simulateWiFi = true;
		}

		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// With no MAC address reported, or with the test AP configured, the simulator replaces the
		// real Wi-Fi manager.
		if (!simulateWiFi && (wifiInfo.getMacAddress() != null)) {
			String associatedBSSID = wifiInfo.getBSSID();
			if (associatedBSSID != null) {
				mCurrentBSS = mBSSMap.get(associatedBSSID);
				if (mCurrentBSS == null) {
					String ssid = wifiInfo.getSSID();
					// Only a quoted SSID is used, with its surrounding quotes removed; any other
					// form is treated as unknown, which getOrAddSSID maps to the hidden SSID.
					if (ssid != null && ssid.indexOf('\"') == 0) {
						ssid = ssid.substring(1, ssid.length() - 1);
					}
					else {
						ssid = null;
					}
					Date now = new Date();
					// Frequency -1 is passed because connection info provides none here.
					mCurrentBSS = updateOrAddBSS(associatedBSSID, now, ssid, ChannelInfo.FREQUENCY_UNKNOWN, wifiInfo.getRssi(), "");
					mRoamHistory.add(0, new RoamEntry(now, mCurrentBSS));
				}
			}
		}
		else {
			mWiFiSimulator = new WiFiSimulator();
		}
	}
	
	/**
	 * Invoked by AP editor to save AP configurations.
	 * 
	 *  @return true if success
	 */
	public boolean saveAPs() {
		boolean success = true;
		
		try {
			APJSONSerializer serializer = new APJSONSerializer(sAppContext, AP_FILENAME);
			serializer.saveAPs(getCfgAPList());
		}
		catch (Exception e) {
			success = false;
			Log.e(TAG, "Error saving APs:  ", e);
		}
		
		return success;
	}
	
	public static SSID getAllSSIDs() {
		return sAllSSIDs;
	}

	public static AP getAllAPs() {
		return sAllAPs;
	}

	public static interface Callback {
		public void onCurrentBSSUpdate(BSS currentBSS);
		public void onRoamHistoryUpdate();
		public void onBSSListUpdate();
		public void onSSIDListUpdate();
		public void onAPListUpdate();
		public void onChannelDataUpdate();
	}

	static public interface ConfigAPListCallback {
		public void onConfigAPListUpdate();
	}

	private WifiManager mWifiManager;
	private Callback mCallback;
	private ConfigAPListCallback mConfigAPListCallback;
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	public void setConfiguredAPListCallback(ConfigAPListCallback callback) {
		mConfigAPListCallback = callback;
	}

	public int getWiFiState() {
		return (mWiFiSimulator != null) ? mWiFiSimulator.getWifiState() : mWifiManager.getWifiState();
	}

	public boolean isWiFiEnabled() {
		return (mWiFiSimulator != null) ? mWiFiSimulator.isWifiEnabled() : mWifiManager.isWifiEnabled();
	}
	
	/**
	 * Obtain (get) or (add) a new SSID.
	 * 
	 * Adds a new SSID to the SSID list given the SSID String if the SSID is not already in the SSID list.
	 * Returns an existing SSID, either a new entry or the previously existing version, if it is in the list.
	 * 
	 * @param value  an SSID as a String
	 * @return  an SSID in the SSID list that matches the input value
	 */
	public SSID getOrAddSSID(String value) {
		SSID ssid = mSSIDMap.get(value);
		if (ssid == null) {
			//new SSID value not in list.
			if (value == null || value.length() == 0) {				//handle hidden SSIDs
				ssid = sHiddenSSID;
			}
			else {													//check for ssids of all whitespace
				boolean allSpaces = true;
				for (char c : value.toCharArray()) {
					if (!Character.isWhitespace(c)) {
						allSpaces = false;
					}
				}
				if (allSpaces) {
					ssid = sHiddenSSID;
				}
				else {
					ssid = new SSID(value);							//create new SSID and add to map.
					mSSIDMap.put(value, ssid);
					if (mCallback != null) {
						mCallback.onSSIDListUpdate();
					}
				}
			}
		}
		
		return ssid;
	}
	
	public SSID getSSID(String value) {
		return mSSIDMap.get(value);
	}
	
	/**
	 * Update or add a BSS.
	 * 
	 * After polling for Wi-Fi data, the data is passed here to update an existing BSS
	 * or to create and add a new BSS as one is sighted.
	 * 
	 * TODO check rssi and do not add if below noise level configured by user.
	 * 
	 * @param BSSID  The BSS ID as a String.
	 * @param date  Date data polled
	 * @param ssidString  The SSID, if any, for the input value
	 * @param frequency  The Wi-Fi frequency in MHz
	 * @param rssi  The received signal strength of the BSS
	 * @param capabilities  Capability string from the scan result
	 */
	private BSS updateOrAddBSS(String BSSID, Date date, String ssidString, int frequency, int rssi, String capabilities) {
		// Returns null when a new BSS is below mRSSIThreshold or has the all-zero BSSID; callers
		// must allow for that.
		BSS bss;
		SSID ssid = getOrAddSSID(ssidString);
		
		bss = mBSSMap.get(BSSID);
		if (bss == null) {
			if (rssi >= mRSSIThreshold && !BSSID.equals("00:00:00:00:00:00")) {
				bss = addBSS(BSSID, date, ssid, frequency, rssi, capabilities);
			}
		}
		else {
			// SSIDs are shared instances, so comparing references is enough to detect a change.
			if (ssid != bss.getSSID())
				changeSSID(bss, ssid);
			bss.update(date, frequency, rssi, capabilities);
		}
		
		return bss;
	}
	
	private void changeSSID(BSS bss, SSID newSSID) {
		SSID oldSSID = bss.getSSID();
		if (oldSSID != null)
			oldSSID.removeBSS(bss);
		bss.setSSID(newSSID);
		if (newSSID != null)
			newSSID.addBSS(bss);
	}
	
	private static int generateColorHash(BSSKeys keys) {
		// The XOR folds down-shifted copies of the keys into the low bits, so nearby BSSIDs still
		// get different colors.
		int value = keys.ouiKey ^ keys.bssKey;
		int result = value;
		for (int i = 0; i < 8; i++) {
			value >>= 3;
			result ^= value;
		}
		
		return result;
	}
	
	/**
	 * Add a new BSS to the repository and return the BSS.
	 * 
	 * Every BSS is associated with an AP, even if it is a singleton AP with only one BSS.
	 * A BSS may either be added to pre-existing AP or a new AP will be created and associated
	 * with it.
	 * 
	 *  TODO:  detect MAC addresses and implement filter
	 * 
	 * @param BSSID  The BSS ID as a String.
	 * @param date  The date the data was polled.
	 * @param ssid  The SSID, possibly shared with other BSSes, for the input value
	 * @param frequency  The Wi-Fi frequency in MHz
	 * @param rssi  The received signal strength of the BSS
	 * @param capabilities  Capability string from the Beacon frame
	 * @return the new BSS object for the BSSID input value
	 */
	private BSS addBSS(String BSSID, Date date, SSID ssid, int frequency, int rssi, String capabilities) {
		BSSKeys keys = new BSSKeys(BSSID);
		AP ap = updateOrAddAP(BSSID, keys, ssid, frequency);
		BSS newBSS = new BSS(BSSID, ap, generateColorHash(keys), date, ssid, frequency, rssi, capabilities);
		
		ap.addBSS(newBSS);
		if (ssid != null)
			ssid.addBSS(newBSS);
		mBSSMap.put(BSSID, newBSS);
		
		return newBSS;
	}
	
	/**
	 * The BSS must already be detached from its old AP; this finds or creates a new AP for it.
	 */
	public void reassignBSS(BSS bss) {
		String bssid = bss.getBSSID();
		BSSKeys keys = new BSSKeys(bssid);
		AP ap = updateOrAddAP(bssid, keys, bss.getSSID(), bss.getChannelInfo().frequency);
		ap.addBSS(bss);
		bss.setAP(ap);
	}
	
	public AP getAPByBSSID(String BSSID) {
		BSSKeys keys = new BSSKeys(BSSID);
		TreeMap<Integer, BSSRange> tm = mBSSEntryList.get(keys.ouiKey);
		if (tm != null) {
			// The floor entry is the only range that can contain the key; the ceiling check below
			// also catches a range that starts exactly at the key.
			Map.Entry<Integer, BSSRange> entry = tm.floorEntry(keys.bssKey);
			if (entry != null) {
				BSSRange range = entry.getValue();
				if (keys.bssKey >= range.keys.bssKey && keys.bssKey < range.keys.bssKey + range.count) {
					return range.ap;
				}
			}
			entry = tm.ceilingEntry(keys.bssKey);
			if (entry != null) {
				BSSRange range = entry.getValue();
				if (keys.bssKey == range.keys.bssKey) {
					return range.ap;
				}
			}
		}
		return null;
	}
	
	public AP getAPByName(String name) {
		AP retval = null;
		
		for (AP ap : mAPList) {
			if (ap.getName().equals(name)) {
				retval = ap;
				break;
			}
		}
		
		return retval;
	}
	
	private AP reconstructAP(AP ap, String BSSID, BSSKeys keys, SSID SSID, int frequency) {
		// The AP is removed and added again with no BSSs and no ranges. Adding the new BSS to the
		// sorted list lets the lowest one claim the AP first, and all the others, including the
		// new one, are then reassigned.
		List<BSS> bssList = ap.removeAllBSSs();
		removeAP(ap);
		addAP(ap);
		// handle BSS that needs to be assigned to another AP
		BSS bss = new BSS(BSSID, null, 0, new Date(), SSID, frequency, RSSI_UNKNOWN, "");
		bssList.add(bss);
		Collections.sort(bssList);
		BSS lowest = bssList.remove(0);
		ap.addBSS(lowest);
		lowest.setAP(ap);
		for (BSS bss2 : bssList) {
			reassignBSS(bss2);
		}
		AP newAP = bss.getAP();
		newAP.removeBSS(bss);
		return newAP;
	}
	
	/**
	 * Determine if a BSSID's channel/frequency or SSID/Band is already in use.
	 * 
	 * A BSSID is in conflict if 
	 * 		1) its channel is the same as an already assigned BSSID in the AP being considered
	 * 		   and both have the same non-hidden SSID, or
	 * 		2) its channel differs from an already assigned BSSID but is on the same band
	 * 
	 * @param ap The AP to search for a conflicting BSSID
	 * @param BSSID  The BSSID who's conflict is to be determined
	 * @param keys  The input BSSID keys object
	 * @param SSID  the ssid of the input BSSID
	 * @param frequency the frequency of the input BSSID
	 * @return  boolean true if there is a conflict, false otherwise
	 */
	private boolean bssidIsInConflict(AP ap, String BSSID, BSSKeys keys, SSID SSID, int frequency) {
		ChannelInfo channel = ChannelInfo.getChannelByFreq(frequency);
		List<BSS> bssList = ap.getBSSList();
		for (BSS bss : bssList) {
			ChannelInfo channel2 = bss.getChannelInfo();
			// On the same frequency, only matching non-hidden SSIDs conflict; on a different
			// frequency in the same band, any existing BSS is a conflict.
			if (channel2.frequency == frequency) {					//same channels conflict or same SSIDs
							
				SSID ssid2 = bss.getSSID();
				if (ssid2 == sHiddenSSID)							//hidden SSIDs are ok
					continue;
				
				String string1 = SSID.toString();
				String string2 = ssid2.toString();
				if (string1 != null && string2 != null &&
					string1.length() != 0 && string2.length() != 0 &&
					string1.equals(string2))
					return true;									//if same SSIDs conflict
			}
			else if (channel2.band != channel.band)	{				//if not the same channel and on different bands not in conflict
				continue;
			}
			else													//if on same band in conflict
				return true;
		}
		
		return false;
	}
	
	/**
	 *  Determine if the BSSID can be added to this AP.
	 * 
	 * A BSSID may be added to an AP if the auto-ranging feature is enabled on the AP and
	 * the BSSID does not have a conflict with existing BSSs in the AP per bssidIsInConflict().
	 * On a conflict, the AP is reconstructed if the BSSID lies within the AP's range,
	 * otherwise the AP is rejected for this BSS.
	 * 
	 * @param ap  the AP to consider adding the BSSID
	 * @param BSSID  the BSSID to consider adding
	 * @param keys  The converted string BSSID
	 * @param SSID  The SSID getting added if any.
	 * @param frequency  The frequency of the BSSID to be added
	 * @return The ap the input BSSID was added to if it is appropriate to add, otherwise it returns null
	 */
	private AP attemptConsolidation(AP ap, String BSSID, BSSKeys keys, SSID SSID, int frequency) {
		AP retval = ap;
				
		if (!ap.isAutoRangingEnabled()) {
			retval = null;
		}		
		else if (bssidIsInConflict(ap, BSSID, keys, SSID, frequency)) {
			if (ap.bssidIsInAPsRange(keys)) {
				//TODO handle case where list is empty (cannot free AP)
				retval = reconstructAP(ap, BSSID, keys, SSID, frequency);
			}
			else {
				retval = null;
			}
		}
		else {
			// The consolidated BSSID gets its own one-address range in the AP.
			BSSRange bssEntry = createBSSRange(BSSID, keys, ap, 1);
			ap.addBSSRange(bssEntry);
		}
		
		return retval;
	}
	
	/**
	 * Find or add AP to associate a BSSID with.
	 * 
	 * First searches the known BSS ranges for the BSSID, allowing a nearby range
	 * to be extended. If none is found, searches again with the locally administered
	 * bit of the BSSID toggled (without extending ranges) and attempts to consolidate
	 * the BSSID into the AP found. Next, an AP with matching middle octets and the
	 * locally administered bit set is tried. Otherwise a new AP is created.
	 * 
	 * TODO review LAA.  Do MAC changes stay with AP in mac use?
	 *  
	 * @param BSSID  The BSSID who's location in the Wi-Fi is being discovered
	 * @param keys  The converted BSSID string to numeric keys
	 * @param SSID  The SSID of the BSSID
	 * @param frequency  The frequency the BSSID is associated with
	 * @return  The AP to associate with the key BSSID
	 */
	private AP updateOrAddAP(String BSSID, BSSKeys keys, SSID SSID, int frequency) {
		AP retval = null;
		
		AP ap = findAPByBSSIDRange(BSSID, keys, SSID, frequency, true);
		if (ap != null) {
			retval = ap;
		}
		else {
			// This flips bit 0x20000000000 of the key, the locally administered bit in the first
			// octet, to find an AP for the universally administered twin address.
			BSSKeys altKeys = new BSSKeys(keys.longKey ^ BSSKeys.LA_BIT_MASK);
			ap = findAPByBSSIDRange(BSSID, altKeys, SSID, frequency, false);
			if (ap != null) {
				retval = attemptConsolidation(ap, BSSID, keys, SSID, frequency);
			}

			if (retval == null) {
				ap = findAPByLast5Octets(keys);
				if (ap != null) {
					retval = attemptConsolidation(ap, BSSID, keys, SSID, frequency);
				}
			}
	
			if (retval == null) {
				ap = new AP();
				addAP(ap);
				BSSRange bssEntry = createBSSRange(BSSID, keys, ap, 1);
				ap.addBSSRange(bssEntry);
				retval = ap;
			}
		}
		
		return retval;
	}
	
	/**
	 * Search the AP list for a hit on an input BSSID.
	 * 
	 * Finds the AP whose range of fully qualified BSSID key values
	 * contains the input BSSID string.
	 * 
	 * TODO ARE THE TWO BSSRanges returned actually adjacent in range?
	 * 
	 * @param keys  The converted BSSID string to search for
	 * @return  The AP which contains the input BSSID within its range
	 */
	private AP findAPByBSSIDRange(String BSSID, BSSKeys keys, SSID SSID, int frequency, boolean createOK) {
		AP retval = null;
		
		TreeMap<Integer, BSSRange> tm = mBSSEntryList.get(keys.ouiKey);
		if (tm != null) {
			// search for BSSID within BSSRange
			int floor = Integer.MIN_VALUE;
			BSSRange bssEntryFloor = null;
			Map.Entry<Integer, BSSRange> entry = tm.floorEntry(keys.bssKey);
			if (entry != null) {
				bssEntryFloor = entry.getValue();
				floor = bssEntryFloor.keys.bssKey;
				if (keys.bssKey >= floor && keys.bssKey < floor + bssEntryFloor.count) {
					retval = bssEntryFloor.ap;
				}
			}
			
			if (retval == null) {
				int ceiling = Integer.MAX_VALUE;
				BSSRange bssEntryCeiling = null;
				entry = tm.ceilingEntry(keys.bssKey);
				if (entry != null) {
					bssEntryCeiling = entry.getValue();
					ceiling = bssEntryCeiling.keys.bssKey;
				}
				// check behind vs. ahead
				if (Math.abs(keys.bssKey - floor) <= Math.abs(ceiling - keys.bssKey)) {
					if (isInRange(BSSID, keys, SSID, frequency, bssEntryFloor, tm, createOK)) {
						retval = bssEntryFloor.ap;
					}
					else if (isInRange(BSSID, keys, SSID, frequency, bssEntryCeiling, tm, createOK)) {
						retval = bssEntryCeiling.ap;
					}
				}
				else {
					if (isInRange(BSSID, keys, SSID, frequency, bssEntryCeiling, tm, createOK)) {
						retval = bssEntryCeiling.ap;
					}
					else if (isInRange(BSSID, keys, SSID, frequency, bssEntryFloor, tm, createOK)) {
						retval = bssEntryFloor.ap;
					}
				}
			}
		}
		
		return retval;
	}
	
	private boolean isInRange(String BSSID, BSSKeys keys, SSID SSID, int frequency, BSSRange bssEntry,
			TreeMap<Integer, BSSRange> tm, boolean createOK) {
		boolean retval = false;
		
		//TODO  insure BSS candidate is added in correct position or never grows into an overlap
		//		with another range.
		
		if (bssEntry != null && bssEntry.ap.isAutoRangingEnabled()) {
			if ((keys.bssKey >= bssEntry.keys.bssKey) && keys.bssKey < bssEntry.keys.bssKey + bssEntry.count) {
				retval = true;
			}
			else if (keys.bssKey >= bssEntry.keys.bssKey &&
					keys.bssKey - bssEntry.keys.bssKey < BSS_CONSOLIDATION_THRESHOLD && createOK &&
					!bssidIsInConflict(bssEntry.ap, BSSID, keys, SSID, frequency)) {
				
				// bssid is above and within threshold distance from bssEntryFloor
				bssEntry.count = keys.bssKey - bssEntry.keys.bssKey + 1;
				retval = true;
			}
			else if (keys.bssKey < bssEntry.keys.bssKey &&
					bssEntry.keys.bssKey - keys.bssKey < BSS_CONSOLIDATION_THRESHOLD && createOK &&
					!bssidIsInConflict(bssEntry.ap, BSSID, keys, SSID, frequency)) {
				
				// reset key in TreeMap
				tm.remove(bssEntry.keys.bssKey);
				bssEntry.bssid = BSSID;
				bssEntry.count += bssEntry.keys.bssKey - keys.bssKey;
				bssEntry.keys.bssKey = keys.bssKey;
				tm.put(bssEntry.keys.bssKey, bssEntry);
				// adjust displayed range name 
				bssEntry.ap.updateAssignedName();
				
				retval = true;
			}
		}
		
		return retval;
	}
	
	/**
	 * Insert a BSS range into the internal look-up table.
	 * 
	 * Ranges are keyed by OUI key and then by BSS key.
	 * 
	 * @param range
	 */
	public void insertBSSRange(BSSRange range) {
		TreeMap<Integer, BSSRange> tm = mBSSEntryList.get(range.keys.ouiKey);
		if (tm == null) {
			tm = new TreeMap<Integer, BSSRange>();
			mBSSEntryList.put(range.keys.ouiKey, tm);
		}
		tm.put(range.keys.bssKey, range);
		insertMiddle4Entry(range);
	}
	
	/**
	 * Remove a BSS range from the internal look-up table.
	 * 
	 * Ranges are keyed by OUI key and then by BSS key.
	 * 
	 * @param range
	 */
	public void removeRange(BSSRange range) {
		TreeMap<Integer, BSSRange> tm = mBSSEntryList.get(range.keys.ouiKey);
		if (tm != null) {
			tm.remove(range.keys.bssKey);
		}
		removeMiddle4Entry(range);
	}
	
	private BSSRange createBSSRange(String BSSID, BSSKeys keys, AP ap, int count) {
		BSSRange range = new BSSRange(ap, keys, BSSID, count);
		insertBSSRange(range);
		return range;
	}
	
	/**
	 * Find an AP whose range most closely matches the middle 4 bytes where
	 * either BSSID has the LAA bit set.
	 * 
	 * @param keys  the keys of the BSSID to match
	 * @return  the closest AP within the consolidation threshold, or null
	 */
	private AP findAPByLast5Octets(BSSKeys keys) {
		AP retval = null;
		
		List<BSSRange> rangeList = mMiddle4Array.get(keys.middle4);
		if (rangeList != null) {
			int minDistance = Integer.MAX_VALUE;
			AP closestAP = null;
			for (BSSRange range : rangeList) {
				int dist = Math.abs(range.keys.bssKey - keys.bssKey);
				// A candidate qualifies only if one of the two BSSIDs has the locally administered
				// bit set.
				if (dist < minDistance && ((keys.longKey | range.keys.longKey) & BSSKeys.LA_BIT_MASK) != 0L) {
					minDistance = dist;
					closestAP = range.ap;
				}
			}
			if (minDistance < BSS_CONSOLIDATION_THRESHOLD) {
				retval = closestAP;
			}
		}
		
		return retval;
	}
	
	/**
	 * Insert a range into a sorted list of BSS ranges.
	 * 
	 * @param range
	 */
	private void insertMiddle4Entry(BSSRange range) {
		List<BSSRange> aboveList = mMiddle4Array.get(range.keys.middle4);
		if (aboveList == null) {
			aboveList = new ArrayList<BSSRange>();
			mMiddle4Array.put(range.keys.middle4, aboveList);
		}
		
		int index = 0;
		for (BSSRange r : aboveList) {
			// Inserting after equal keys keeps the insertion order stable.
			if (r.keys.bssKey > range.keys.bssKey) {
				break;
			}
			++index;
		}
		
		aboveList.add(index, range);
	}
	
	/**
	 * Remove a range from the sorted list of BSS ranges.
	 * 
	 * @param range
	 */
	private void removeMiddle4Entry(BSSRange range) {
		List<BSSRange> aboveList = mMiddle4Array.get(range.keys.middle4);
		if (aboveList != null) {
			int index = 0;
			for (BSSRange r : aboveList) {
				if (r.keys.longKey == range.keys.longKey) {
					aboveList.remove(index);
					break;
				}
				++index;
			}
		}
	}
	
	/**
	 * Add an AP to the LDBSS.
	 * 
	 * @param ap  the AP to add
	 */
	public void addAP(AP ap) {
		mAPList.add(ap);
		notifyAPListChange();
		if (ap.isUserConfigured())
			notifyConfigAPListChange();
	}
	
	public void removeAP(AP ap) {
		List<BSSRange> rangeList = ap.getBSSRangeList();
		for (BSSRange range : rangeList) {
			removeRange(range);
		}
		mAPList.remove(ap);
		if (ap.isUserConfigured())
			notifyConfigAPListChange();
		notifyAPListChange();
	}
	
	/**
	 * Disassociate and delete a user configured AP from the LDBSS.
	 * 
	 * TODO  Move reassignment to after on destroy to improve speed redrawing AP list?
	 * 
	 * @param ap
	 */
	public void deleteAPConfig(AP ap) {
		List<BSS> bssList = ap.removeAllBSSs();
		removeAP(ap);
		for (BSS bss : bssList) {
			reassignBSS(bss);
		}
	}
	
	public void notifyAPListChange() {
		if (mCallback != null)
			mCallback.onAPListUpdate();
	}
	
	public void notifyConfigAPListChange() {
		if (mConfigAPListCallback != null)
			mConfigAPListCallback.onConfigAPListUpdate();
	}
	
	public boolean isOverlapped(BSSRange first, BSSRange second) {
		boolean retval = false;
		
		if ((first.keys.bssKey >= second.keys.bssKey && first.keys.bssKey <  second.keys.bssKey + second.count) ||
				(second.keys.bssKey >= first.keys.bssKey && second.keys.bssKey < first.keys.bssKey + first.count)) {
			retval = true;
		}
		
		return retval;
	}
	
	public List<BSSRange> getOverlapList(BSSRange range) {
		List<BSSRange> retval = new ArrayList<BSSRange>();
		
		TreeMap<Integer, BSSRange> tm = mBSSEntryList.get(range.keys.ouiKey);
		if (tm != null) {
			// The last key the range covers, e.g. base 10 with count 3 gives 12.
			int maxValue = range.keys.bssKey + range.count - 1;
			Map.Entry<Integer, BSSRange> entry = tm.floorEntry(range.keys.bssKey);
			// The floor entry is included because a range starting below can still reach into this
			// one.
			if (entry == null)
				entry = tm.ceilingEntry(range.keys.bssKey);
			while (entry != null && entry.getKey() <= maxValue) {
				BSSRange nextRange = entry.getValue();
				if (isOverlapped(range, nextRange)) {
					retval.add(nextRange);
				}
				entry = tm.higherEntry(nextRange.keys.bssKey);
			}
		}
		
		return retval;
	}
	
	public List<TimeSample> getAssocTimeSeries() {
		return mAssocRSSISamples;
	}
	
	/**
	 * Get the WiFiData repository, creating it if necessary.
	 * 
	 * @param context
	 * @return the singleton WiFiData instance
	 */
	static public WiFiData get(Context context) {
		// Not synchronized; it is only safe if called from a single thread.
		if (sWiFiData == null) {
			sWiFiData = new WiFiData(context);
		}
		
		return sWiFiData;
	}

	public List<AP> getAPList() {
		// The copy lets callers iterate while polling changes the list.
		return new ArrayList<AP>(mAPList);
	}
	
	public List<AP> getActiveAPList() {
		List<AP> retval = new ArrayList<AP>();
		
		for (AP ap : mAPList) {
			if (ap.getActiveBSSCount() > 0) {
				retval.add(ap);
			}
		}
		
		return retval;
	}
	
	public List<AP> getCfgAPList() {
		List<AP> retval = new ArrayList<AP>();
		
		for (AP ap : mAPList) {
			if (ap.isUserConfigured()) {
				retval.add(ap);
			}
		}
		
		return retval;
	}

	public List<SSID> getSSIDList() {
		return new ArrayList<SSID>(mSSIDMap.values());
	}
	
	public List<BSS> getBssList() {
		return new ArrayList<BSS>(mBSSMap.values());
	}
	
	public ArrayList<RoamEntry> getRoamHistory() {
		return new ArrayList<RoamEntry>(mRoamHistory);
	}
	
	@SuppressWarnings("unchecked")
	public void update(Object data) {
		boolean roamed = false;
		PolledData polledData = (PolledData) data;

		if (mWiFiSimulator != null) {
			// The list's element type depends on the source, which is why the conversion is
			// unchecked.
			List<WiFiSimulator.SimScanResult> scanResults = polledData.scanResults;
			for (WiFiSimulator.SimScanResult result : scanResults) {
				updateOrAddBSS(result.BSSID, polledData.date, result.SSID, result.frequency, result.level, result.capabilities);
			}
		}
		else {
			List<ScanResult> scanResults = polledData.scanResults;
			for (ScanResult result : scanResults) {
				updateOrAddBSS(result.BSSID, polledData.date, result.SSID, result.frequency, result.level, result.capabilities);
			}
		}
		if (polledData.assocBSSID == null) {
			if (mCurrentBSS != null) {
				roamed = true;
				mCurrentBSS = null;
			}
		}
		else if (mCurrentBSS == null || !polledData.assocBSSID.equals(mCurrentBSS.getBSSID())) {
			roamed = true;
			mCurrentBSS = mBSSMap.get(polledData.assocBSSID);
			if (mCurrentBSS == null) {
				mCurrentBSS = updateOrAddBSS(polledData.assocBSSID, polledData.date, null, ChannelInfo.FREQUENCY_UNKNOWN, RSSI_UNKNOWN, null);
			}
		}
		if (mCurrentBSS != null) {
			List<TimeSample> rssiSamples = mCurrentBSS.getRSSISamples();
			if (rssiSamples.size() > 0) {
				TimeSample currentEntry = rssiSamples.get(0);
				// A reference comparison on the Date is true only if bss.update() stored this
				// poll's Date as the newest sample, i.e. the current BSS appeared in this scan.
				if (currentEntry.date == polledData.date) {
					mAssocRSSISamples.add(0, new TimeSample(polledData.date, mCurrentBSS.getLastRSSI(),
							roamed || currentEntry.disjoint));
				}
			}
		}
		
		if (roamed) {
			mRoamHistory.add(0, new RoamEntry(polledData.date, mCurrentBSS));
			int size = mRoamHistory.size();
			if (size > MAX_ROAM_ENTRIES) {
				mRoamHistory.remove(size - 1);
			}
			if (mCallback != null) {
				mCallback.onRoamHistoryUpdate();
			}
		}
		
		List<ChannelInfo> channels = ChannelInfo.getChannelList();
		for (ChannelInfo channel : channels) {
			channel.clearOnChannelBSSs();
			channel.clearOnChannelAPs();
		}
		long now = new Date().getTime();
		List<BSS> bssList = getBssList();
		for (BSS bss : bssList) {
			// Both tests must pass: seen within 65 s and last RSSI of -95 or stronger.
			if (now - bss.getLastUpdateTime() <= AUDIBLE_TIME_THRESHOLD && bss.getLastRSSI() >= AUDIBLE_RSSI_THRESHOLD) {
				bss.setAudible(true);
				ChannelInfo channel = bss.getChannelInfo();
				if (channel != null) {
					channel.addOnChannelBSS(bss);
					AP ap = bss.getAP();
					if (ap != null) {
						channel.addOnChannelAP(ap);
					}
				}
			}
			else {
				bss.setAudible(false);
			}
		}
		
		// Callbacks
		if (mCallback != null) {
			mCallback.onCurrentBSSUpdate(mCurrentBSS);
			mCallback.onBSSListUpdate();
			mCallback.onSSIDListUpdate();
			mCallback.onAPListUpdate();
			mCallback.onChannelDataUpdate();
		}
		
		// This trigger sits 40 above MAX_BSS_ENTRIES, so a prune leaves slack and does not run on
		// every poll.
		if (mBSSMap.size() >= 240) {
			shrinkBSSList();
		}
		else {
			// Lowering the threshold by one per poll lets weaker BSSs back in over time, until it
			// reaches RSSI_UNKNOWN.
			--mRSSIThreshold;
			if (mRSSIThreshold < RSSI_UNKNOWN)
				mRSSIThreshold = RSSI_UNKNOWN;
		}
	}
	
	private void shrinkBSSList() {
		ArrayList<BSS> bssList = new ArrayList<BSS>(mBSSMap.values());
		// The comparator orders entries best first, so the entries pruned from the end of the list
		// are those it ranks last.
		Collections.sort(bssList, new BSS.GarbageCollectionComparator(new Date()));
		
		boolean ssidListChanged = false;
		boolean apListChanged = false;
		int size = bssList.size();
		while (size > MAX_BSS_ENTRIES) {
			--size;
			BSS bss = bssList.get(size);
			
			AP ap = bss.getAP();
			if (removeBSSFromAP(bss, ap))
				apListChanged = true;
			SSID ssid = bss.getSSID();
			if (removeBSSFromSSID(bss, ssid))
				ssidListChanged = true;

			mBSSMap.remove(bss.getBSSID());
		}
		
		if (ssidListChanged && mCallback != null) {
			mCallback.onSSIDListUpdate();
		}
		if (apListChanged && mCallback != null) {
			mCallback.onAPListUpdate();
		}
		// The RSSI of the weakest survivor becomes the admission threshold for new BSSs.
		mRSSIThreshold = bssList.get(size - 1).getLastRSSI();
	}
	
	private boolean removeBSSFromSSID(BSS bss, SSID ssid) {
		boolean retval = false;
		
		// Removing the last BSS also drops the SSID from the map, even the hidden pseudo SSID.
		ssid.removeBSS(bss);
		if (ssid.getBSSCount() <= 0) {
			mSSIDMap.remove(ssid.toString());
			retval = true;
		}
		
		return retval;
	}
	
	private boolean removeBSSFromAP(BSS bss, AP ap) {
		boolean retval = false;
		
		ap.removeBSS(bss);
		// User-configured APs are kept even when they are empty, so their ranges stay indexed.
		if (ap.getActiveBSSCount() <= 0 && !ap.isUserConfigured()) {
			removeAP(ap);
			retval = true;
		}
		
		return retval;
	}
	
	public String getMacAddress() {
		return (mWiFiSimulator != null) ? mWiFiSimulator.getMacAddress() : mWifiManager.getConnectionInfo().getMacAddress();
	}

	public BSS getCurrentBSS() {
		return mCurrentBSS;
	}
}
