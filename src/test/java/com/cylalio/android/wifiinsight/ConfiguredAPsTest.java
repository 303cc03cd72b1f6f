/*
 * Drives the configured-AP list and the AP editor as a user does, then checks how configured
 * ranges change the grouping of heard BSSIDs in the Overview's AP list. Every test hears the same
 * four BSSIDs. A test that needs stored APs writes aps.json before startApp, so the app reads the
 * file when it starts. openList and next move from the menu to each new screen. type and done fill
 * editor fields and press Done. Other tests cover bad input, recreation of the editor, saving on
 * pause, and the cases that start the Wi-Fi simulator.
 */
package com.cylalio.android.wifiinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The configured APs' list and editor, opened from the main menu, and their aps.json. */
public class ConfiguredAPsTest extends WiFiTestBase {
	/**
	 * Drawer position of the APs view, numbered as in ViewsTest, where 0 is the Overview.
	 */
	private static final int APS = 2;
	/**
	 * One AP whose single range starts at 00:00:0c:00:05:00 with count 16, so it reaches
	 * 00:00:0c:00:05:0f. The JSON has no autoRanging key, and the tests later see the count become
	 * 17 once the heard 00:00:0c:00:05:10 is taken in.
	 */
	private static final String LOBBY =
			"[{\"name\":\"Lobby\",\"bssRangeArray\":[{\"bssid\":\"00:00:0c:00:05:00\",\"count\":16}]}]";

	@Before
	public void hearTwoAPs() {
		// Runs before each test: four BSSIDs are heard and the connection is on 00:00:0c:00:05:00.
		seeTwoAPs();
	}

	private static void writeAPs(String json) throws Exception {
		// Mode 0 is Context.MODE_PRIVATE, which replaces any earlier aps.json in the app's files
		// directory.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("aps.json", 0);
		out.write(json.getBytes("UTF-8"));
		out.close();
	}

	/** Starts the activity that from started last. */
	private static <T extends FragmentActivity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// buildActivity below builds cls whatever the intent names, so this check is what proves
		// the click started the expected screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so its fragment and menu
		// exist before the test touches them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private APCfgListActivity openList() {
		shadowOf(mActivity).clickMenuItem(R.id.actionShowCfgAPList);
		return next(mActivity, APCfgListActivity.class);
	}

	private static ListView cfgList(APCfgListActivity list) {
		// The list fragment sits in fragmentContainer, where SingleFragmentActivity added it.
		return ((APCfgListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getListView();
	}

	private static View rangeRow(Activity editor, int position) {
		ListView ranges = (ListView) editor.findViewById(R.id.apConfigBSSRangeList);
		// The range list's adapter hands back the row View itself from getItem, so the cast gives
		// the editable row.
		return (View) ranges.getAdapter().getItem(position);
	}

	/** Types into a field of the editor, which then has the focus. */
	private static EditText type(View parent, int id, String text) {
		EditText field = (EditText) parent.findViewById(id);
		// The focus is taken before typing so that done() passes this field to the editor as the
		// focused one when Done is pressed.
		field.requestFocus();
		field.setText(text);
		return field;
	}

	private static void done(Activity editor) {
		// Copies the window's focused view into the shadow's current focus, so the editor's Done
		// sees the field typed last. The deleted-range test clicks Done without this, with no view
		// focused.
		shadowOf(editor).setCurrentFocus(editor.getWindow().getCurrentFocus());
		shadowOf(editor).clickMenuItem(R.id.actionDone);
		// Runs posted work, such as the toast, before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks New in the configured APs' list and saves an AP with one range and no auto-ranging. */
	private APCfgListActivity createAP(String name, String base, String count) {
		APCfgListActivity list = openList();
		shadowOf(list).clickMenuItem(R.id.actionNew);
		APConfigActivity editor = next(list, APConfigActivity.class);
		// The editor starts with no range rows, so this adds row 0 before it is filled.
		editor.findViewById(R.id.apConfigBSSRangeAdd).performClick();
		type(rangeRow(editor, 0), R.id.bssConfigBaseBSSID, base);
		type(rangeRow(editor, 0), R.id.bssConfigCount, count);
		type(editor.getWindow().getDecorView(), R.id.apConfigName, name);
		// The JSON saved later shows autoRanging false, so this click turns auto-ranging off. The
		// range then stays exactly as typed.
		editor.findViewById(R.id.apConfigAutoRange).performClick();
		done(editor);
		// The editor finishes only when Done accepted and saved the AP.
		assertTrue(editor.isFinishing());
		return list;
	}

	/** Opens the editor on Lobby, read from aps.json, with Edit in the configured APs' list. */
	private ActivityController<APConfigActivity> editLobby() throws Exception {
		writeAPs(LOBBY);
		// Started after writeAPs so that Lobby is read from aps.json at startup.
		startApp();
		APCfgListActivity list = openList();
		// Checking row 0 makes Edit visible; the edit test asserts this order.
		cfgList(list).performItemClick(null, 0, 0);
		shadowOf(list).clickMenuItem(R.id.actionEdit);
		// Returns the controller rather than the activity so that callers can save state and
		// recreate the editor.
		return Robolectric.buildActivity(APConfigActivity.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	private String apNames() throws Exception {
		// Position 0 is the Overview, which holds apList; the poll regroups the BSSIDs under the
		// latest configuration.
		pickView(0);
		poll();
		ListView aps = list(R.id.apList);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < aps.getCount(); i++) {
			View row = row(aps, i);
			// Each entry reads as name, a space, then the count text, for example "Lobby Services:
			// 2".
			names.append(i == 0 ? "" : ",").append(text(row, R.id.apInfoName)).append(' ').append(text(row, R.id.apInfoBSSCount));
		}
		return names.toString();
	}

	@Test
	public void newAPGroupsTheBSSIDsOfItsRange() throws Exception {
		startApp();
		APCfgListActivity list = createAP("Lobby", "00:00:0c:00:05:00", "16");

		assertEquals(1, cfgList(list).getCount());
		assertEquals("Lobby", ((AP) cfgList(list).getItemAtPosition(0)).getName());
		// A count of 16 from 05:00 takes in 05:00 and 05:01 but not 05:10, and auto-ranging is
		// off, so Lobby shows 2 services.
		assertTrue(apNames().startsWith("Lobby Services:  2,"));
	}

	@Test
	public void badInputIsFlaggedAndDoneStaysOpen() throws Exception {
		writeAPs(LOBBY);
		startApp();
		APCfgListActivity list = openList();
		shadowOf(list).clickMenuItem(R.id.actionNew);
		APConfigActivity editor = next(list, APConfigActivity.class);
		editor.findViewById(R.id.apConfigBSSRangeAdd).performClick();
		View range = rangeRow(editor, 0);

		// The empty name is flagged "Required" only once Done is pressed, and the toast asks for
		// corrections.
		EditText name = type(editor.getWindow().getDecorView(), R.id.apConfigName, "");
		done(editor);
		assertEquals("Required", name.getError());
		assertEquals("Please correct the marked fields", ShadowToast.getTextOfLatestToast());

		type(editor.getWindow().getDecorView(), R.id.apConfigName, "Hall");
		EditText base = type(range, R.id.bssConfigBaseBSSID, "00:00:0c:00:01");
		EditText count = type(range, R.id.bssConfigCount, "300");
		assertNull(name.getError());
		// The base has five octets instead of six, so the field's error shows the expected format.
		// The count of 300 is outside 0 to 256. Both errors are already set while typing, before
		// any Done.
		assertEquals("00:aa:11:bb:22:cc", base.getError());
		assertEquals("0-256", count.getError());
		done(editor);
		assertFalse(editor.isFinishing());

		type(range, R.id.bssConfigBaseBSSID, "00:00:0c:00:05:08");
		type(range, R.id.bssConfigCount, "4");
		done(editor);
		// Lobby has grown to 17 through auto-ranging. A range at 05:08 with count 4 lies inside
		// 05:00 plus 17, so the error names Lobby's range.
		assertEquals("Overlaps:  Lobby, 00:00:0c:00:05:00, 17", base.getError());
		assertFalse(editor.isFinishing());

		type(range, R.id.bssConfigBaseBSSID, "00:00:0c:00:02:00");
		done(editor);
		assertTrue(editor.isFinishing());
		// 00:00:0c:00:02:00 lies clear of Lobby, so Done saves, and the list holds Lobby and the
		// new AP.
		assertEquals(2, cfgList(list).getCount());
	}

	@Test
	public void editRenamesAndDiscardReturnsTheBSSIDsToAutomaticGrouping() throws Exception {
		writeAPs(LOBBY);
		startApp();
		APCfgListActivity list = openList();
		Menu menu = shadowOf(list).getOptionsMenu();
		// Edit stays hidden until a row is checked.
		assertFalse(menu.findItem(R.id.actionEdit).isVisible());
		cfgList(list).performItemClick(null, 0, 0);
		assertTrue(menu.findItem(R.id.actionEdit).isVisible());
		assertTrue(menu.findItem(R.id.actionDiscard).isVisible());

		shadowOf(list).clickMenuItem(R.id.actionEdit);
		APConfigActivity editor = next(list, APConfigActivity.class);
		assertEquals("00:00:0c:00:05:00", ((EditText) rangeRow(editor, 0).findViewById(R.id.bssConfigBaseBSSID)).getText().toString());
		type(editor.getWindow().getDecorView(), R.id.apConfigName, "Hall");
		done(editor);
		assertEquals("Hall", cfgList(list).getItemAtPosition(0).toString());
		// auto-ranging, on in aps.json, has added the nearby 00:00:0c:00:05:10 to its range
		assertTrue(apNames().startsWith("Hall Services:  3,"));

		cfgList(list).performItemClick(null, 0, 0);
		shadowOf(list).clickMenuItem(R.id.actionDiscard);
		shadowOf(Looper.getMainLooper()).idle();
		// Discard asks first; only the positive button removes the AP.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, cfgList(list).getCount());
		// Removing the only AP also clears the check, which hides Edit and Discard again.
		assertEquals(ListView.INVALID_POSITION, cfgList(list).getCheckedItemPosition());
		assertFalse(menu.findItem(R.id.actionEdit).isVisible());
		assertFalse(menu.findItem(R.id.actionDiscard).isVisible());
		// With no configuration left, the same three BSSIDs fall back to the automatic
		// vendor-based name.
		assertTrue(apNames().startsWith("Cisco:00:05:00 Services:  3,"));
	}

	@Test
	public void theEditorKeepsAFilledAndANewRowThroughRecreationAndParcelsItsState() throws Exception {
		ActivityController<APConfigActivity> editor = editLobby();
		editor.get().findViewById(R.id.apConfigBSSRangeAdd).performClick();

		Bundle state = new Bundle();
		editor.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		// writeToParcel fails on a value that cannot be parcelled, so this proves the editor's
		// saved state can cross a process boundary. The parcel is only recycled afterwards.
		state.writeToParcel(parcel, 0);
		parcel.recycle();

		editor.recreate();
		assertEquals("00:00:0c:00:05:00", text(rangeRow(editor.get(), 0), R.id.bssConfigBaseBSSID));
		// The stored range reads 17, the count after auto-ranging. The added row comes back blank
		// with the default count of 1.
		assertEquals("17", text(rangeRow(editor.get(), 0), R.id.bssConfigCount));
		assertEquals("", text(rangeRow(editor.get(), 1), R.id.bssConfigBaseBSSID));
		assertEquals("1", text(rangeRow(editor.get(), 1), R.id.bssConfigCount));
	}

	@Test
	public void rangesDeletedInTheEditorStayDeletedThroughRecreationAndDoneSavesWithNoFocus() throws Exception {
		ActivityController<APConfigActivity> editor = editLobby();
		rangeRow(editor.get(), 0).findViewById(R.id.bssConfigDelete).performClick();

		editor.recreate();
		ListView ranges = (ListView) editor.get().findViewById(R.id.apConfigBSSRangeList);
		// A deleted range must not come back from the saved state.
		assertEquals(0, ranges.getAdapter().getCount());

		// no view holds the focus once its row has gone
		shadowOf(editor.get()).clickMenuItem(R.id.actionDone);
		assertTrue(editor.get().isFinishing());
		// Done after deleting every range still saves Lobby, with an empty range list.
		assertEquals(0, WiFiData.get(mActivity).getAPByName("Lobby").getBSSRangeList().size());
	}

	@Test
	public void configuredAPsAreSavedOnPauseAndReadAtTheNextStart() throws Exception {
		startApp();
		createAP("Lobby", "00:00:0c:00:05:00", "16");
		// Pausing the main activity writes aps.json.
		mController.pause();
		// Scanner.next reads only up to the first whitespace, so these checks rely on the saved
		// JSON having no spaces.
		String saved = new Scanner(RuntimeEnvironment.getApplication().openFileInput("aps.json"), "UTF-8").next();
		assertTrue(saved, saved.contains("\"name\":\"Lobby\",\"autoRanging\":false"));
		assertTrue(saved, saved.contains("{\"bssid\":\"00:00:0c:00:05:00\",\"count\":16}"));

		// Stopping polling and resetting the singleton leaves aps.json in place, so the next start
		// must read Lobby back from the file.
		stopPolling();
		setUpWifi();
		startApp();
		assertTrue(apNames().startsWith("Lobby Services:  2,"));
	}

	@Test
	public void aConfiguredTestAPStartsTheSimulator() throws Exception {
		// An AP configured with the name Test is what starts the simulator here.
		writeAPs("[{\"name\":\"Test\",\"bssRangeArray\":[{\"bssid\":\"00:00:0c:00:01:00\",\"count\":1}]}]");
		startApp();
		assertNotNull(field(WiFiData.get(mActivity), "mWiFiSimulator"));
		View table = mActivity.getWindow().getDecorView();
		assertTrue(Integer.parseInt(text(table, R.id.summaryStatsAPs2_4GHz)) > 1);
		assertTrue(Integer.parseInt(text(table, R.id.summaryStatsAPs5GHz)) > 1);
		assertEquals("4", text(table, R.id.summaryStatsNetworksTotal));

		pickView(5);
		ListView history = list(R.id.roamHistoryListNarrow);
		assertEquals(1, history.getCount());
		assertEquals("Test", text(row(history, 0), R.id.roam_item_name));
		assertEquals("Staff", text(row(history, 0), R.id.roam_item_ssid));

		// the connection reports the level that the scan gives its BSSID
		WiFiData.get(mActivity).stop();
		WiFiSimulator simulator = (WiFiSimulator) field(WiFiData.get(mActivity), "mWiFiSimulator");
		simulator.updatePosition();
		for (WiFiSimulator.SimScanResult result : simulator.getScanResults()) {
			if (result.BSSID.equals(simulator.getBSSID())) {
				assertEquals(result.level, simulator.getRssi());
			}
		}

		// after a long pause the client is far past the end of the row, and heads back until it is in
		ReflectionHelpers.setField(simulator, "mPreviousTime", System.currentTimeMillis() - 1000000);
		simulator.updatePosition();
		simulator.updatePosition();
		assertTrue((Float) field(simulator, "mClientVx") < 0);
	}

	@Test
	public void noMACAddressStartsTheSimulatorToo() throws Exception {
		// No BSSID, an unknown SSID and -127 dBm describe no connection; the MAC that connect sets
		// is then replaced with null.
		connect(null, "<unknown ssid>", -127);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress(null);
		startApp();
		assertNotNull(field(WiFiData.get(mActivity), "mWiFiSimulator"));
		// With the simulator running, four networks are counted even though nothing was scanned
		// for this test.
		assertEquals("4", text(mActivity.getWindow().getDecorView(), R.id.summaryStatsNetworksTotal));
	}

	@Test
	public void editOnTheAPsViewOpensTheCheckedAP() throws Exception {
		startApp();
		MenuItem edit = (MenuItem) field(mActivity, "mActionEdit");
		// Edit on the main screen is hidden until the APs view is picked, which checks the first
		// AP.
		assertFalse(edit.isVisible());
		pickView(APS);
		assertTrue(edit.isVisible());

		shadowOf(mActivity).clickMenuItem(R.id.actionEdit);
		APConfigActivity editor = next(mActivity, APConfigActivity.class);
		// The editor opens filled from the checked AP, even though it was grouped automatically
		// rather than configured.
		assertEquals("Cisco:00:05:00", ((EditText) editor.findViewById(R.id.apConfigName)).getText().toString());
		assertEquals("Cisco", ((EditText) editor.findViewById(R.id.apConfigVendor)).getText().toString());
		assertEquals("00:00:0c:00:05:00", ((EditText) rangeRow(editor, 0).findViewById(R.id.bssConfigBaseBSSID)).getText().toString());
	}
}
