/*
 * Picks each drawer view of the main activity, as a user would, over the same four heard BSSIDs
 * and one connection. It checks the lists, titles and filters that each view shows. The chart
 * views are read through their private fields or drawn on a shadow canvas. The last test recreates
 * the activity and expects the picked view and its filter to come back.
 */
package com.cylalio.android.wifiinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Each view of the drawer, picked as a user picks it. */
public class ViewsTest extends WiFiTestBase {
	/**
	 * Positions in the drawer list; 0 is the Overview.
	 */
	private static final int NETWORKS = 1, APS = 2, SERVICES = 3, SIGNALS = 4, ROAMING = 5, CHANNELS = 6;

	@Before
	public void hearTwoAPs() {
		seeTwoAPs();
	}

	private String title() {
		return ((TextView) mActivity.findViewById(R.id.serviceListTitle)).getText().toString();
	}

	private static String names(ListView list, int id) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			names.append(i == 0 ? "" : ",").append(text(row(list, i), id));
		}
		return names.toString();
	}

	@Test
	public void networksListsTheCheckedNetworksServicesAndTheAPSpinnerNarrowsThem() throws Exception {
		startApp();
		pickView(NETWORKS);
		assertEquals("Networks", mActivity.getActionBar().getSubtitle());

		ListView networks = list(R.id.selectableNetworkList);
		// Staff is checked first, so the services list shows only Staff's two BSSIDs.
		assertEquals("Staff,Guest", names(networks, R.id.ssidInfoSSID));
		assertEquals(0, networks.getCheckedItemPosition());
		assertEquals("00:00:0c:00:05:00,00:00:0c:00:05:10", names(list(R.id.bssSummaryList), R.id.bss_item_bssid));

		pick(R.id.apSpinner, "Aruba:00:20:00");
		// Choosing the second AP in the spinner leaves only its network and BSSID, and the title
		// shows the AP.
		assertEquals("Guest", names(networks, R.id.ssidInfoSSID));
		assertEquals("00:0b:86:00:20:00", names(list(R.id.bssSummaryList), R.id.bss_item_bssid));
		assertEquals("Networks (Aruba:00:20:00)", text(mActivity.getWindow().getDecorView(), R.id.networkListTitle));
	}

	@Test
	public void apsGroupsNearbyBSSIDsAndListsTheCheckedAPsServices() throws Exception {
		startApp();
		pickView(APS);

		ListView aps = list(R.id.selectableAPList);
		assertEquals("Cisco:00:05:00,Aruba:00:20:00", names(aps, R.id.apInfoName));
		assertEquals(0, aps.getCheckedItemPosition());
		// 05:00, 05:01 and 05:10 share their first five octets and are grouped as one AP of 3
		// services.
		assertEquals("Services:  3", text(row(aps, 0), R.id.apInfoBSSCount));
		assertEquals(3, list(R.id.bssSummaryList).getCount());

		aps.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:0b:86:00:20:00", names(list(R.id.bssSummaryList), R.id.bss_item_bssid));
		assertEquals("Services (Aruba:00:20:00)", title());
	}

	@Test
	public void servicesShowEachBSSAndFilterByATappedRow() throws Exception {
		startApp();
		// a BSS heard for the first time is listed after that one poll
		scan("", "00:00:0c:00:05:20", "[WPA-PSK-TKIP][IBSS]", -80, 5935);
		poll();
		// The four heard at start plus the new one make 5.
		assertEquals("5", text(mActivity.getWindow().getDecorView(), R.id.summaryStatsServicesTotal));
		pickView(SERVICES);

		ListView services = list(R.id.bssSummaryList);
		assertEquals(5, services.getCount());
		View first = row(services, 0);
		assertEquals("Cisco:00:05:00", text(first, R.id.bss_item_ap_name));
		assertEquals("00:00:0c:00:05:00", text(first, R.id.bss_item_bssid));
		assertEquals("Staff", text(first, R.id.bss_item_ssid));
		assertEquals("-50 dBm", text(first, R.id.bss_item_rssi));
		assertEquals("Channel 1", text(first, R.id.bss_item_channel));
		assertEquals("Cisco", text(first, R.id.bss_item_vendor));
		assertEquals("Infrastructure", text(first, R.id.bss_item_other));
		assertEquals("WPA2, PSK, CCMP", text(first, R.id.bss_item_security));
		View last = row(services, 4);
		assertEquals("5935 MHz", text(last, R.id.bss_item_channel));
		assertEquals("Ad hoc", text(last, R.id.bss_item_other));
		assertEquals("WPA, PSK, TKIP", text(last, R.id.bss_item_security));
		assertEquals("Hidden networks", text(last, R.id.bss_item_ssid));

		services.performItemClick(first, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a row filters by its SSID, channel and AP, which the title spells out.
		assertEquals("Services (Staff, 1, Cisco:00:05:00)", title());
		assertEquals("00:00:0c:00:05:00", names(list(R.id.bssSummaryList), R.id.bss_item_bssid));

		// Tapping the title clears the filter and brings back all five.
		mActivity.findViewById(R.id.serviceListTitle).performClick();
		assertEquals("Services", title());
		assertEquals(5, list(R.id.bssSummaryList).getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void signalsChartASeriesPerBSSInTheListsColours() throws Exception {
		startApp();
		pickView(SIGNALS);
		poll();

		View chart = view(R.id.signalViewChart);
		List<TimeSample>[] series = (List<TimeSample>[]) field(chart, "mSampleLists");
		Paint[] paints = (Paint[]) field(chart, "mPaints");
		// Slot 0 holds the connection's own series; each BSS series follows from slot 1.
		assertSame(WiFiData.get(mActivity).getAssocTimeSeries(), series[0]);
		ListView signals = list(R.id.bssSignalList);
		assertEquals(4, signals.getCount());
		for (int i = 0; i < signals.getCount(); i++) {
			BSS bss = (BSS) signals.getItemAtPosition(i);
			int s = 1;
			while (series[s] != bss.getRSSISamples()) {
				s++;
			}
			int rowColour = ((ColorDrawable) row(signals, i).getBackground()).getColor();
			// A row's background must match the paint of its BSS's series, so a colour pairs a
			// list row with a chart line.
			assertEquals(paints[s].getColor(), rowColour);
		}
		// Only four BSSes are heard, so slots 1 to 4 hold them and slot 5 stays empty.
		assertEquals(null, series[5]);
	}

	/** Draws a chart as the platform draws it for an app of the manifest's target SDK. */
	private static ShadowCanvas draw(View chart) {
		// Sets the canvas compatibility level so that Canvas behaves as it would on the manifest's
		// target SDK.
		ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ClassParameter.from(int.class, 34));
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return Shadow.extract(canvas);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSignalLineAveragesEachSampleWithBothNeighbours() throws Exception {
		startApp();
		pickView(SIGNALS);
		View chart = view(R.id.signalViewChart);
		List<TimeSample> samples = ((List<TimeSample>[]) field(chart, "mSampleLists"))[1];
		int colour = ((Paint[]) field(chart, "mPaints"))[1].getColor();
		// a steady rise, a second apart, newest first; the oldest was the first heard
		samples.clear();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 4; i++) {
			// i = 0 to 3 gives -70, -60, -50 and -40, one second apart; only the oldest, at i = 3,
			// is flagged.
			samples.add(new TimeSample(new Date(now - 1000 * i), -70 + 10 * i, i == 3));
		}

		ShadowCanvas canvas = draw(chart);
		List<LinePaintHistoryEvent> lines = new ArrayList<LinePaintHistoryEvent>();
		for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
			if (canvas.getDrawnLine(i).paint.getColor() == colour) {
				lines.add(canvas.getDrawnLine(i));
			}
		}
		// Four samples give three segments in this series' colour.
		assertEquals(3, lines.size());
		// the averages of -70, -60, -50 and their neighbours, -65, -60 and -55, are evenly spaced
		assertEquals(lines.get(0).stopY - lines.get(0).startY, lines.get(1).stopY - lines.get(1).startY, 0.01);
	}

	@Test
	public void roamingShowsTheConnectionAndItsHistory() throws Exception {
		startApp();
		pickView(ROAMING);
		View current = view(R.id.currentConnectionView);
		assertEquals("Cisco:00:05:00", text(current, R.id.bss_item_ap_name));
		int associated = ((ColorDrawable) current.getBackground()).getColor();
		ListView history = list(R.id.roamHistoryListNarrow);
		assertEquals(1, history.getCount());

		connect("00:0b:86:00:20:00", "\"Guest\"", -70);
		poll();
		// Roaming to the second AP adds a history entry at the top, and the current view moves to
		// channel 6.
		assertEquals(2, history.getCount());
		View roam = row(history, 0);
		assertEquals("Aruba:00:20:00", text(roam, R.id.roam_item_name));
		assertEquals("Guest", text(roam, R.id.roam_item_ssid));
		assertEquals("Channel 6", text(roam, R.id.roam_item_channel));
		assertEquals("Channel 6", text(current, R.id.bss_item_channel));

		connect(null, "<unknown ssid>", -127);
		poll();
		assertEquals(3, history.getCount());
		assertEquals("Disconnected", text(row(history, 0), R.id.roam_item_name));
		assertEquals("Not associated", text(current, R.id.bss_item_ssid));
		// Losing the connection adds a Disconnected entry and changes the current view's
		// background colour.
		assertNotEquals(associated, ((ColorDrawable) current.getBackground()).getColor());
	}

	private float[][] bars() throws Exception {
		View chart = view(R.id.channelViewChart);
		return (float[][]) field(chart, "mStatsList");
	}

	@Test
	public void channelsCountOnAndOverlappingChannelsOfTheBandPicked() throws Exception {
		startApp();
		pickView(CHANNELS);

		// 2.4 GHz, APs: channel 1 holds the Cisco AP, channel 6 the Aruba AP, channel 3 overlaps both
		float[][] bars = bars();
		// One slot for each 2.4 GHz channel; index 0 is channel 1. [0] counts what is on a channel
		// and [1] what overlaps it.
		assertEquals(14, bars.length);
		assertEquals(1, bars[0][0], 0);
		assertEquals(0, bars[0][1], 0);
		assertEquals(0, bars[2][0], 0);
		assertEquals(2, bars[2][1], 0);
		assertEquals(1, bars[5][0], 0);

		pick(R.id.apOrBSSSpinner, "Services");
		bars = bars();
		// Counting services, channel 1 has 05:00 and 05:01, and channel 3 overlaps those two plus
		// the BSSID on channel 6.
		assertEquals(2, bars[0][0], 0);
		assertEquals(3, bars[2][1], 0);

		pick(R.id.channelRangeSpinner, "5 GHz");
		bars = bars();
		assertEquals(24, bars.length);
		// Only 5180 MHz is heard on 5 GHz, so only the first of the 24 slots holds one.
		assertEquals(1, bars[0][0], 0);
		assertEquals(0, bars[1][0], 0);
		// The 5 GHz chart is drawn only to run its drawing code; nothing is asserted.
		draw(view(R.id.channelViewChart));
	}

	@Test
	public void theViewAndItsFiltersSurviveRecreation() throws Exception {
		startApp();
		pickView(SERVICES);
		ListView services = list(R.id.bssSummaryList);
		// Filters the services to the first row's BSSID before recreating.
		services.performItemClick(row(services, 0), 0, 0);

		mController.recreate();
		// Recreation gives a new activity instance, so the field must be refreshed before any
		// lookup.
		mActivity = mController.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Services", mActivity.getActionBar().getSubtitle());
		assertEquals("Services (Staff, 1, Cisco:00:05:00)", title());
		assertEquals(1, list(R.id.bssSummaryList).getCount());
		assertTrue(mActivity.findViewById(R.id.apSpinner) != null);
	}
}
