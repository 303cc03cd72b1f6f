package com.cylalio.android.wifiinsight;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
