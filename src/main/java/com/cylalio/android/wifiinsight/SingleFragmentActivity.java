package com.cylalio.android.wifiinsight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Hosts one fragment in R.id.fragmentContainer of the subclass's layout. A recreated activity
 * gets its fragment back from the fragment manager, so it is created only once.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {
	/**
	 * Called only when the container is empty, so once per activity and not again on recreation.
	 */
	protected abstract Fragment createFragment();

	protected abstract int getLayoutResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the manager has already restored the fragment, and adding another would
		// put a second one in the same container.
		if (fm.findFragmentById(R.id.fragmentContainer) == null) {
			fm.beginTransaction().add(R.id.fragmentContainer, createFragment()).commit();
		}
	}
}
