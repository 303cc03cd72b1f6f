/*
 * Shows the configured-AP list in its own screen with an Up arrow and a subtitle on the action
 * bar, while SingleFragmentActivity supplies the layout and adds the fragment.
 */
package com.cylalio.android.wifiinsight;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts APCfgListFragment, the list of user-configured APs.
 */
public class APCfgListActivity extends SingleFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass sets the layout and adds the list fragment only when the container is
		// still empty, so a recreated activity keeps its existing fragment.
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle(R.string.subtitle_configured_aps);
	}

	@Override
	protected Fragment createFragment() {
		return new APCfgListFragment();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.ap_cfg_list_activity;
	}
}
