package com.cylalio.android.wifiinsight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Starts the app on Robolectric's shadow Wi-Fi: scan results and the connection are set on the
 * shadow, and each poll of WiFiData's thread is run on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WiFiTestBase {
	protected ShadowWifiManager mWifi;
	/**
	 * scan() adds to this list after setUpWifi, and the tests see those BSSIDs at the next poll.
	 */
	protected List<ScanResult> mScanResults = new ArrayList<ScanResult>();
	protected ActivityController<WiFiMainActivity> mController;
	protected WiFiMainActivity mActivity;

	@Before
	public void setUpWifi() throws Exception {
		// WiFiData is a singleton that outlives a test: start each test afresh
		for (String name : new String[] {"sWiFiData", "sAllSSIDs", "sHiddenSSID", "sAllAPs", "sHandler"}) {
			setStatic(WiFiData.class, name, null);
		}
		Context context = RuntimeEnvironment.getApplication();
		mWifi = shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		mWifi.setScanResults(mScanResults);
	}

	@After
	public void stopPolling() throws Exception {
		WiFiData data = (WiFiData) getStatic(WiFiData.class, "sWiFiData");
		// Null when the test never started the app.
		if (data != null) {
			data.setCallback(null);
			data.stop();
		}
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected void scan(String ssid, String bssid, String capabilities, int level, int frequency) {
		mScanResults.add(ShadowScanResult.newInstance(ssid, bssid, capabilities, level, frequency));
	}

	protected void connect(String bssid, String ssid, int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowInfo = shadowOf(info);
		shadowInfo.setBSSID(bssid);
		shadowInfo.setSSID(ssid);
		shadowInfo.setRssi(rssi);
		// A MAC address is set because a null one starts the simulator, as
		// noMACAddressStartsTheSimulatorToo shows.
		shadowInfo.setMacAddress("02:00:00:00:00:00");
		mWifi.setConnectionInfo(info);
	}

	/** One Cisco AP with Staff and Guest on channel 1 and Staff on channel 36, one Aruba AP on channel 6. */
	protected void seeTwoAPs() {
		scan("Staff", "00:00:0c:00:05:00", "[WPA2-PSK-CCMP][ESS]", -50, 2412);
		scan("Guest", "00:00:0c:00:05:01", "[ESS]", -52, 2412);
		scan("Staff", "00:00:0c:00:05:10", "[WPA2-PSK-CCMP][ESS]", -60, 5180);
		scan("Guest", "00:0b:86:00:20:00", "[ESS]", -70, 2437);
		connect("00:00:0c:00:05:00", "\"Staff\"", -50);
	}

	/** Starts WiFiMainActivity as Android does and lets its first polls land. */
	protected WiFiMainActivity startApp() throws Exception {
		// setup runs the activity through create, start and resume, as a launch does.
		mController = Robolectric.buildActivity(WiFiMainActivity.class).setup();
		mActivity = mController.get();
		poll();
		return mActivity;
	}

	/** Restarts the polling thread, which polls at once, and hands its poll to the main looper. */
	protected void poll() throws Exception {
		WiFiData data = WiFiData.get(mActivity);
		data.stop();
		data.start();
		// A fixed wait, not a handshake: a poll slower than 300 ms would land after idle() and be
		// missed.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a view in the drawer's list, as a user does. */
	protected void pickView(int position) {
		ListView drawer = (ListView) mActivity.findViewById(R.id.main_drawer_list);
		// The id is passed equal to the position.
		drawer.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item of a spinner that reads label, as a user does. */
	protected void pick(int spinnerId, String label) {
		Spinner spinner = (Spinner) mActivity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				// The listener is called directly after setSelection, as a user's pick would call
				// it.
				spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(label + " is not in the spinner");
	}

	protected Fragment fragment(int containerId) {
		return mActivity.getSupportFragmentManager().findFragmentById(containerId);
	}

	/** The row that a list shows at position, made by its adapter. */
	protected static View row(ListView list, int position) {
		// A new row on each call, with no recycled view, so it shows the data at that moment.
		return list.getAdapter().getView(position, null, list);
	}

	protected ListView list(int containerId) {
		return ((ListFragment) fragment(containerId)).getListView();
	}

	/** The view of the fragment in a container, without the frame that the support library adds. */
	protected View view(int containerId) {
		return ((ViewGroup) fragment(containerId).getView()).getChildAt(0);
	}

	protected static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
