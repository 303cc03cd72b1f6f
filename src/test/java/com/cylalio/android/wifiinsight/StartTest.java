/*
 * Checks what the app shows at start: the Overview's summary counts and its network and AP lists
 * from a three-BSSID scan. It also checks the toast when Wi-Fi is off, and that the help screen
 * loads its page and closes on Up. Two plain unit checks cover pruning order of BSSes and vendor
 * lookup from the OUI.
 */
package com.cylalio.android.wifiinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends WiFiTestBase {
	/**
	 * Two BSSIDs of Staff share the first five octets, one on 2.4 GHz and one on 5 GHz. Guest
	 * comes from a different OUI, and the connection is to the first Staff BSSID.
	 */
	private void seeThreeServices() {
		scan("Staff", "00:00:0c:00:01:00", "[WPA2-PSK-CCMP][ESS]", -50, 2412);
		scan("Staff", "00:00:0c:00:01:10", "[WPA2-PSK-CCMP][ESS]", -60, 5180);
		scan("Guest", "00:00:01:00:00:01", "[ESS]", -70, 2437);
		connect("00:00:0c:00:01:00", "\"Staff\"", -50);
	}

	@Test
	public void startsOnOverviewWithCountsAndLists() throws Exception {
		seeThreeServices();
		startApp();

		assertEquals("Overview", mActivity.getActionBar().getSubtitle());
		int[] ids = {
				R.id.summaryStatsNetworksTotal, R.id.summaryStatsNetworks2_4GHz, R.id.summaryStatsNetworks5GHz,
				R.id.summaryStatsAPsTotal, R.id.summaryStatsAPs2_4GHz, R.id.summaryStatsAPs5GHz,
				R.id.summaryStatsServicesTotal, R.id.summaryStatsServices2_4GHz, R.id.summaryStatsServices5GHz};
		// Networks: Staff and Guest make 2, both on 2.4 GHz, only Staff on 5 GHz. APs: the two
		// Staff BSSIDs group into one AP, and Guest's is a second, so 2 in all. Services: one per
		// BSSID, so 3.
		String[] counts = {"2", "2", "1", "2", "2", "1", "3", "2", "1"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(counts[i], text(mActivity.getWindow().getDecorView(), ids[i]));
		}

		ListView networks = list(R.id.networkList);
		assertEquals(2, networks.getCount());
		View staff = row(networks, 0);
		assertEquals("Staff", text(staff, R.id.ssidInfoSSID));
		assertEquals("-50 dBm", text(staff, R.id.ssidInfoRSSI));
		assertEquals("2.4, 5 GHz", text(staff, R.id.ssidInfoBands));
		assertEquals("Services:  2", text(staff, R.id.ssidInfoBSSCount));

		ListView aps = list(R.id.apList);
		assertEquals(2, aps.getCount());
		View cisco = row(aps, 0);
		assertEquals("Cisco:00:01:00", text(cisco, R.id.apInfoName));
		assertEquals("2.4, 5 GHz", text(cisco, R.id.apInfoBands));
		assertEquals("Services:  2", text(cisco, R.id.apInfoBSSCount));
		View unknown = row(aps, 1);
		// Guest's OUI has no vendor, so the automatic name is "AP:" plus the last three octets.
		assertEquals("AP:00:00:01", text(unknown, R.id.apInfoName));
		assertEquals("-70 dBm", text(unknown, R.id.apInfoRSSI));
	}

	@Test
	public void toastsWhenWiFiIsOff() throws Exception {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		startApp();
		assertEquals("Wi-Fi is not enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsTheVersionAndGoesBackUp() throws Exception {
		startApp();
		shadowOf(mActivity).clickMenuItem(R.id.actionHelp);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertEquals("Help", help.getActionBar().getSubtitle());
		ViewGroup holder = (ViewGroup) help.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
		WebView page = (WebView) holder.getChildAt(0);
		// The help page is given to the WebView as data, so its HTML can be read from the shadow.
		String html = shadowOf(page).getLastLoadData().data;
		assertTrue(html.contains("Wi-Fi Survey 1.0"));

		// android.R.id.home is the Up arrow that HelpActivity enables.
		shadowOf(help).clickMenuItem(android.R.id.home);
		assertTrue(help.isFinishing());
	}

	@Test
	public void pruningRanksAServiceUnheardForHoursBelowOneHeardNow() {
		long now = System.currentTimeMillis();
		// The only difference between the two is time: one was last heard 30,000,000 ms ago, about
		// 8.3 hours, and both have the same -90 dBm.
		BSS unheard = new BSS("00:00:0c:00:01:00", null, 0, new Date(now - 30000000L), null, 2412, -90, "[ESS]");
		BSS heard = new BSS("00:00:0c:00:01:01", null, 0, new Date(now), null, 2412, -90, "[ESS]");
		List<BSS> services = Arrays.asList(unheard, heard);
		Collections.sort(services, new BSS.GarbageCollectionComparator(new Date(now)));
		assertSame(heard, services.get(0));
	}

	@Test
	public void vendorComesFromTheOUI() {
		assertEquals("Cisco", OUI.getVendor("00:00:0c:00:01:00"));
		assertNull(OUI.getVendor("00:00:01:00:00:01"));
		// locally administered: looked up with bit 0x02 of the first octet cleared
		assertEquals("Cisco", OUI.getVendor("02:00:0C:00:01:00"));
	}
}
