/*
 * Spinner fragment listing the known SSIDs in sorted order, preceded by a catch-all entry, and
 * passing each pick to the hosting activity through SelectionCallback. The last selection is
 * remembered so onSSIDListUpdate can rebuild the adapter's contents and then reselect it, falling
 * back to the first entry.
 */
package com.cylalio.android.wifiinsight;

import android.view.View;
import android.widget.AdapterView;

import java.util.Collections;
import java.util.List;

public class NetworksSpinnerFragment extends SpinnerFragment<SSID> {
	private SSID mCurrentSelection;
	
	@Override
	public int getResourceId() {return R.id.ssidSpinner;}

	@Override
	public List<SSID> buildSpinnerList() {
		List<SSID> ssidList = WiFiData.get(getActivity()).getSSIDList();
		Collections.sort(ssidList);
		// Inserted after sorting so the catch-all entry stays at index 0, which setSelection falls
		// back to.
		ssidList.add(0, WiFiData.getAllSSIDs());
		return ssidList;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SSID ssid = (SSID) mSpinner.getItemAtPosition(position);
		mCurrentSelection = ssid;
		((SelectionCallback) getActivity()).onSSIDSelected(ssid);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
		
	public void setSelection(SSID ssidOfInterest) {
		mCurrentSelection = ssidOfInterest;
		if (mAdapter == null) return;
		int count = mAdapter.getCount();
		for (int i=0; i<count; i++) {
			SSID ssid = mAdapter.getItem(i);
			// Matches by reference, not equals, so only the very same SSID instance is found.
			if (ssid == ssidOfInterest) {
				mSpinner.setSelection(i);
				return; // found
			}
		}
		mSpinner.setSelection(0); // reset to 'All Networks'
	}

	public void onSSIDListUpdate() {
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.addAll(buildSpinnerList());
			setSelection(mCurrentSelection);
		}
	}
}
