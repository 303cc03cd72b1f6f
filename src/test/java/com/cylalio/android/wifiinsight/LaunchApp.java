/*
 * Sets up three BSSIDs on two networks, connects to the first, and prints the action bar title and
 * subtitle, the summary table and the network and AP lists. Each cell and text is printed as
 * padded fixed-width text, so the output lines up as columns.
 */
package com.cylalio.android.wifiinsight;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app in Robolectric, its host here, with a few access points on the shadow Wi-Fi, and
 * prints what the Overview shows. Run by the README's start command, not by the test suite.
 */
public class LaunchApp extends WiFiTestBase {
	@Test
	public void launch() throws Exception {
		scan("Staff", "00:00:0c:00:01:00", "[WPA2-PSK-CCMP][ESS]", -48, 2412);
		scan("Staff", "00:00:0c:00:01:10", "[WPA2-PSK-CCMP][ESS]", -55, 5180);
		scan("Guest", "00:0b:86:00:20:00", "[ESS]", -67, 2437);
		connect("00:00:0c:00:01:00", "\"Staff\"", -48);
		startApp();

		System.out.println("\n" + mActivity.getActionBar().getTitle() + " - " + mActivity.getActionBar().getSubtitle());
		// The summary table is the grandparent of the networks title cell: its row, then the
		// table.
		TableLayout table = (TableLayout) mActivity.findViewById(R.id.summaryStatsNetworksTitle).getParent().getParent();
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow tableRow = (TableRow) table.getChildAt(r);
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < tableRow.getChildCount(); c++) {
				// Each cell is padded to 10 characters.
				line.append(String.format("%-10s", ((TextView) tableRow.getChildAt(c)).getText()));
			}
			System.out.println(line);
		}
		printList(R.id.networkListTitleAll, R.id.networkList);
		printList(R.id.apListTitleAll, R.id.apList);
	}

	private void printList(int titleId, int listId) {
		// The list's title text is looked up from the root view by the title's own id.
		System.out.println("\n" + text(mActivity.findViewById(titleId).getRootView(), titleId));
		ListView list = list(listId);
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			StringBuilder line = new StringBuilder("  ");
			printTexts(row, line);
			System.out.println(line);
		}
	}

	/**
	 * Appends every TextView under view, depth first in child order, each padded to 18 characters.
	 * Views that are neither text nor groups add nothing.
	 */
	private static void printTexts(View view, StringBuilder line) {
		if (view instanceof TextView) {
			line.append(String.format("%-18s", ((TextView) view).getText()));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), line);
			}
		}
	}
}
