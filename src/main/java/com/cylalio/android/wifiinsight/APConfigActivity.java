/*
 * Hosts APConfigFragment in a single-fragment screen titled for editing AP details, and provides
 * the launch helper that passes an AP to it as its name and first BSSID in intent extras.
 */
package com.cylalio.android.wifiinsight;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

public class APConfigActivity extends SingleFragmentActivity {
	public final static String EXTRA_AP_NAME = "com.cylalio.android.wifiinsight.ap_name";
	public final static String EXTRA_BSSID = "com.cylalio.android.wifiinsight.ap_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set action bar sub-title
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setSubtitle(getResources().getString(R.string.subtitle_edit_ap_details));
		}
	}

	@Override
	protected Fragment createFragment() {
		return new APConfigFragment();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.edit_ap_config_activity;
	}

	public static void launchAPConfigActivity(Activity parent, AP ap) {
        Intent intent = new Intent(parent, APConfigActivity.class);
        // A null AP starts the screen with no extras, and the BSSID extra is added only when the
        // AP has at least one range.
        if (ap != null) {
        	intent.putExtra(APConfigActivity.EXTRA_AP_NAME, ap.getName());
        	List<BSSRange> bssRangeList = ap.getBSSRangeList();
        	if (bssRangeList.size() > 0) {
            	intent.putExtra(APConfigActivity.EXTRA_BSSID, bssRangeList.get(0).bssid);
        	}
        }
        parent.startActivity(intent);
	}
}
