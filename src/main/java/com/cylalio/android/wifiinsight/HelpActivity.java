/*
 * Shows the help fragment in its own screen, with an Up arrow and a help subtitle on the action
 * bar; SingleFragmentActivity supplies the layout and adds the fragment.
 */
package com.cylalio.android.wifiinsight;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts HelpFragment, the help page.
 */
public class HelpActivity extends SingleFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// StartTest clicks this Up arrow and expects the help screen to be finishing.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle(R.string.subtitle_help);
	}

	@Override
	protected Fragment createFragment() {
		return new HelpFragment();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.help_activity;
	}
}
