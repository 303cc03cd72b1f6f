/*
 * Spinner over the active APs in natural order, headed by the all-APs entry at position 0. Each
 * pick is remembered and passed to the activity's SelectionCallback. onAPListUpdate rebuilds the
 * items and restores the remembered AP by identity, falling back to the all-APs entry.
 */
package com.cylalio.android.wifiinsight;

import android.view.View;
import android.widget.AdapterView;

import java.util.Collections;
import java.util.List;

public class APSpinnerFragment extends SpinnerFragment<AP> {
	private AP mCurrentSelection;	

	@Override
	public int getResourceId() {
		return R.id.apSpinner;
	}

	@Override
	public List<AP> buildSpinnerList() {
		List<AP> apList = WiFiData.get(getActivity()).getActiveAPList();
		Collections.sort(apList);
		// Inserted after sorting so the all-APs entry stays first whatever its ordering.
		apList.add(0, WiFiData.getAllAPs());		
		return apList; 
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        AP ap = (AP) mSpinner.getItemAtPosition(pos);
        mCurrentSelection = ap;
        SelectionCallback callback = (SelectionCallback) getActivity();
        callback.onAPSelected(ap);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// do nothing
	}
	
	public void setSelection(AP apOfInterest) {
		mCurrentSelection = apOfInterest;
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				AP ap = mAdapter.getItem(i);
				if (ap == apOfInterest) {
					mSpinner.setSelection(i);
					return;
				}
			}
			// if we get here, select the All APs item
			mSpinner.setSelection(0);
		}
	}

	public void onAPListUpdate() {
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.addAll(buildSpinnerList());
			// Re-applies the remembered pick to the rebuilt items, or position 0 if that AP is
			// gone.
			setSelection(mCurrentSelection);
		}
	}
}
