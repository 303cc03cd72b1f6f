/*
 * Simulates a WiFi client moving back and forth along a straight line of access points, answering
 * the kind of queries the platform WifiManager offers and giving fixed answers for state and MAC
 * address. Each updatePosition call moves the client by the elapsed wall-clock time and gives
 * every BSS a noisy signal level based on its distance. It then rebuilds the scan list and decides
 * which "Staff" BSS the client is associated with. The getters only read what the latest
 * updatePosition left, so callers must call it periodically to see any change.
 */
package com.cylalio.android.wifiinsight;

import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WiFiSimulator {
    private static final float AP_SPACING = 30f;
    private static final int RECEIVE_SENSITIVITY = -98;
    /**
     * Perpendicular offset of the client from the AP line, so the distance to an AP is at least 6
     * even directly under it.
     */
    private static final double DELTA_Y = 6.0;
    private static final double DELTA_Y_SQUARED = DELTA_Y * DELTA_Y;
    /**
     * Sentinel for no association. It is far below any computed level, so the first audible
     * "Staff" BSS always beats it by more than 10 dB and wins.
     */
    private static final int UNKNOWN_RSSI = -9999;
    private static final int N_ENTERPRISE_APS = 9;
    
    private List<SimScanResult> mScanResults;
    private String mAssocSSID = "Staff";
    private SimAP mAssocAP = null;
    private int mAssocRadio = 0;
    private int mAssocBSS = 0;
    private int mAssocRSSI = UNKNOWN_RSSI;
    
    // simulated client position and velocity along the line of APs
    private float mClientX = 0, mClientVx = 0.8f;
    private float mMinX = 0, mMaxX = 300.0f;
    private ArrayList<SimAP> mAPArray = new ArrayList<SimAP>();
    /**
     * Set at construction, so the constructor's first updatePosition sees almost no elapsed time.
     */
    private long mPreviousTime = new Date().getTime();

    
    public class SimScanResult {
        public String BSSID;
        public String SSID;
        public String capabilities;
        public int frequency;
        public int level;
    }
    
    private class SimBSS {
        private final String bssid;
        private String ssid;
        private String capabilities;
        
        public SimBSS(String bssid, String ssid, String capabilities) {
            this.bssid = bssid;
            this.ssid = ssid;
            this.capabilities = capabilities;
        }
    }

    private class SimRadio {
        private int frequency;
        private SimBSS[] bss;

        public SimRadio(int frequency, SimBSS[] bss) {
            this.frequency = frequency;
            this.bss = bss;
        }
    }
    
    private class SimAP {
        private float x;
        private SimRadio[] radio;

        /**
         * Pairs bss, ssid and capabilities by index, so all three arrays need at least bss.length
         * entries.
         */
        private SimAP(String[] bss, String[] ssid, String[] capabilities, int channel, float x) {
            SimBSS[] singleRadio = new SimBSS[bss.length];
            for(int i = 0; i < bss.length; i++)
                singleRadio[i] = new SimBSS(bss[i], ssid[i], capabilities[i]);
            this.radio = new SimRadio[] { new SimRadio(ChannelInfo.getChannelInfo(channel).frequency, singleRadio) };
            this.x = x;
        }

        /**
         * The last two characters of baseBss are replaced by the radio digit and the SSID index.
         * With "00:00:0c:00:01:00" and five SSIDs, radio 0 gets ...:00 to ...:04 and radio 1 gets
         * ...:10 to ...:14. More than ten SSIDs would give three-character suffixes.
         */
        private SimAP(String baseBss, String[] ssid, String[] capabilities, int channel2, int channel5, float x) {
            String bssBase = baseBss.substring(0, baseBss.length() - 2);
            SimBSS[] radio0 = new SimBSS[ssid.length];
            SimBSS[] radio1 = new SimBSS[ssid.length];
            int i = 0;
            for(String id : ssid) {
                radio0[i] = new SimBSS(bssBase + "0" + i, id, capabilities[i]);
                radio1[i] = new SimBSS(bssBase + "1" + i, id, capabilities[i]);
                i++;
            }
            this.radio = new SimRadio[2];
            this.radio[0] = new SimRadio(ChannelInfo.getChannelInfo(channel2).frequency, radio0);
            this.radio[1] = new SimRadio(ChannelInfo.getChannelInfo(channel5).frequency, radio1);
            this.x = x;
        }
        
    }

    
    public WiFiSimulator() {
        // Index 2 is the mAssocSSID reference itself, which the identity test in updatePosition
        // relies on to find roaming candidates.
        String[] ssid = { "", null, mAssocSSID, "Student", "Guest"};
        String[] capabilities = { "[WPA2-EAP-CCMP+TKIP][ESS]", "[WPA2-EAP-CCMP+TKIP][ESS]", "[WPA2-EAP-CCMP+TKIP][ESS]",
                "[WPA-EAP-CCMP+TKIP][WPA2-EAP-CCMP+TKIP][ESS]", "[ESS]"};
        // Places nine APs at x = 15, 45, ..., 255, each 30 apart.
        float x = AP_SPACING / 2.0f;
        for(int i = 0; i < N_ENTERPRISE_APS; i++) {
            String bss = "00:00:0c:00:" + String.format("%02x", (i + 1) % 16) + ":00";
            // The first radio cycles through channels 1, 6 and 11; the second through 36, 40, 44
            // and 48.
            int channel2 = 1 + (i % 3) * 5;
            int channel5 = 36 + (i % 4) * 4;
            mAPArray.add(new SimAP(bss, ssid, capabilities, channel2, channel5, x));
            x += AP_SPACING;
        }
        updatePosition();
    }
    
    public String getMacAddress() {
        return "aa:bb:cc:dd:ee:ff";
    }

    public String getBSSID() {
        return mAssocAP != null ? mAssocAP.radio[ mAssocRadio ].bss[mAssocBSS].bssid : null;
    }

    public String getSSID() {
        return mAssocAP != null ? mAssocAP.radio[ mAssocRadio ].bss[mAssocBSS].ssid : "<unassociated>";
    }
    
    public int getRssi() {
        return mAssocRSSI;
    }
    
    public List<SimScanResult> getScanResults() {
        return mScanResults;
    }
    
    public int getWifiState() {
        return WifiManager.WIFI_STATE_ENABLED;
    }

    public boolean isWifiEnabled() {
        return true;
    }

    public void updatePosition() {
        long now = new Date().getTime();
        // Velocity is in units per second, so 500 ms at 0.8 moves the client 0.4.
        mClientX += mClientVx * (float)(now - mPreviousTime) / 1000.0f;
        // Past a bound the client heads back toward the range. Position is not clamped.
        if (mClientX < mMinX)
            mClientVx = Math.abs(mClientVx);
        else if (mClientX > mMaxX)
            mClientVx = -Math.abs(mClientVx);
        mPreviousTime = now;
        // A new list is built each pass, so a list returned earlier by getScanResults keeps its
        // old contents.
        mScanResults = new ArrayList<SimScanResult>();
        int apRssi = UNKNOWN_RSSI;
        SimAP apMaxRssi = null;
        int radioMaxRssi = 0, bssMaxRssi = 0;
        for(SimAP ap : mAPArray)
        {
            for(SimRadio r : ap.radio) {
                for(SimBSS bss : r.bss) {
                    float dx = Math.abs(mClientX - ap.x);
                    // Worked example: dx 8 gives distance sqrt(64 + 36) = 10, so n = -20 - 35 =
                    // -55, or -58 on a 5 GHz radio. Directly under an AP the distance is 6 and n
                    // is -47.
                    float distance = (float) Math.sqrt(dx * dx + DELTA_Y_SQUARED);
                    if (distance < 1.0f)
                        distance = 1.0f;
                    int n = (int) (-20.0f - (int) (35.0 * (float) Math.log10(distance)));
                    if (r.frequency >= ChannelInfo.MIN_5_GHZ_FREQUENCY)
                        n -= 3; // 802.11a is 3 db down at the same radius
                    // Add a random +/- 1.5 db so value bounces around a bit
                    double d = (Math.random() - 0.5) * 3.0;
                    // The compound assignment converts the sum back to int, truncating toward
                    // zero.
                    n += (float) d;
                    // Uses identity comparison, so only BSSes built from the mAssocSSID reference
                    // count as candidates. The strongest one heard this pass is remembered by AP,
                    // radio index and BSS index.
                    if (bss.ssid == mAssocSSID && n > apRssi) {
                        apRssi = n;
                        apMaxRssi = ap;
                        radioMaxRssi = Arrays.asList(ap.radio).indexOf(r);
                        bssMaxRssi = Arrays.asList(r.bss).indexOf(bss);
                    }
                    // only the associated BSS gives the connection's RSSI
                    if (ap == mAssocAP && bss == ap.radio[mAssocRadio].bss[mAssocBSS]) {
                        // Falling to the sensitivity or below disassociates the client and resets
                        // mAssocRSSI, so the check after the loop can pick a new BSS in this same
                        // pass.
                        if (n > RECEIVE_SENSITIVITY)
                            mAssocRSSI = n;
                        else {
                            mAssocRSSI = UNKNOWN_RSSI;
                            mAssocAP = null;
                        }
                    }
                    if (n > RECEIVE_SENSITIVITY) {
                        SimScanResult scanResult = new SimScanResult();
                        scanResult.BSSID = bss.bssid;
                        scanResult.SSID = bss.ssid;
                        scanResult.frequency = r.frequency;
                        scanResult.level = n;
                        scanResult.capabilities = bss.capabilities;
                        mScanResults.add(scanResult);
                    }
                }
            }
        }
        // Roams only when the best candidate beats the current level by more than 10 dB; for
        // example, at -60 a candidate needs -49 or better. The candidate may be the current BSS
        // itself.
        if (apRssi > mAssocRSSI + 10) {
            mAssocAP = apMaxRssi;
            mAssocRadio = radioMaxRssi;
            mAssocBSS = bssMaxRssi;
            mAssocRSSI = apRssi;
        }
    }
    
}
