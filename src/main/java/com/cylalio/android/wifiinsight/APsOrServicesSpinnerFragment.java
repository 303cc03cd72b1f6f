/*
 * Spinner with two fixed entries, access points then services, each pairing a localized label with
 * the matching WiFiMainActivity type constant.
 */
package com.cylalio.android.wifiinsight;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class APsOrServicesSpinnerFragment extends EnumSpinnerFragment {

	@Override
	public int getResourceId() {
		return R.id.apOrBSSSpinner;
	}

	@Override
	public List<SpinnerItem> buildSpinnerList() {
		List<SpinnerItem> itemList = new ArrayList<SpinnerItem>();
		Resources resources = getResources();
		// The order fixes the positions: access points at 0, services at 1.
		itemList.add(new SpinnerItem(resources.getString(R.string.ap_service_spinner_item_aps), WiFiMainActivity.TYPE_ACCESS_POINT));
		itemList.add(new SpinnerItem(resources.getString(R.string.ap_service_spinner_item_services), WiFiMainActivity.TYPE_SERVICE));
		return itemList;
	}
}
