package com.cylalio.android.wifiinsight;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class WiFiMainActivity extends FragmentActivity implements AdapterView.OnItemClickListener, ColorCallback, WiFiData.Callback, SelectionCallback {
	private static final String KEY_AP_OF_INTEREST = "ap_of_interest";
	private static final String KEY_CHANNEL_OF_INTEREST = "channel_of_interest";
	private static final String KEY_SSID_OF_INTEREST = "ssid_of_interest";
	private static final String KEY_CURRENT_VIEW_ID = "current_view_id";
	private static final String KEY_ENUM_1 = "enum1";
	private static final String KEY_ENUM_2 = "enum2";

	private static WiFiData            sWiFiData;
	private static AP                  sAllAPs;
	private static SSID                sAllSSIDs;

	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout               mMainDrawerLayout;
	private ListView                   mMainDrawerList;
	private String[]                   mMainDrawerItems;
	private int[]                      mMainDrawerViewIds;

	private SummaryStatsFragment       mSummaryStatsFragment;
	private CurrentConnectionFragment  mCurrConnFragment;
	private RoamHistoryListFragment    mRoamHistoryFragment;
	private AbstractServiceListFragment mServiceListFragment;
	private NetworkListFragment        mNetworkListFragment;
	private APListFragment             mAPListFragment;
	private SignalChartFragment        mSignalChartFragment;
	private ChannelChartFragment       mChannelChartFragment;
	private NetworksSpinnerFragment    mNetworksSpinner;
	private ChannelSpinnerFragment     mChannelSpinner;
	private ChannelRangeSpinnerFragment mChannelRangeSpinner;
	private APsOrServicesSpinnerFragment mAPOrBSSSpinner;
	private APSpinnerFragment          mAPSpinner;

	private Paint                      mAssocPaint;

	private int[]   mColors;
	private Paint[] mPaints;
	
	private BSS.RSSIComparator         mBSSRSSIComparator = new BSS.RSSIComparator();
	private AP.RSSIComparator          mAPRSSIComparator = new AP.RSSIComparator();
	private SSID.RSSIComparator        mSSIDRSSIComparator = new SSID.RSSIComparator();
	private BSS mCurrConnBSS;

	private static final int NUMBER_OF_SERIES = 10;

	private static final int OVERVIEW_ID = 0;
	private static final int NETWORKS_VIEW_ID = 1;
	private static final int APS_VIEW_ID = 2;
	private static final int SERVICES_VIEW_ID = 3;
	private static final int SIGNALS_VIEW_ID = 4;
	private static final int ROAMING_VIEW_ID = 5;
	private static final int CHANNELS_VIEW_ID = 6;
	private static final int NUM_VIEW_IDS = 7;
	
	public static final int TYPE_ACCESS_POINT = 0;
	public static final int TYPE_SERVICE = 1;
	
	private ViewFilter[] mViewFilters = new ViewFilter[NUM_VIEW_IDS];
	
	private static class ViewFilter
	{
		private SSID ssid;
		private AP ap;
		private int channel;
		public int enum1Value;
		public int enum2Value;

		private ViewFilter(SSID ssidOfInterest, int channelOfInterest,
				AP apOfInterest, int enum1ValueOfInterest, int enum2ValueOfInterest) {
			ssid = ssidOfInterest;
			channel = channelOfInterest;
			ap = apOfInterest;
			enum1Value = enum1ValueOfInterest;
			enum2Value = enum2ValueOfInterest;
		}
	}
	
	private int mCurrentViewId = -1;
	private int mInitialViewId = OVERVIEW_ID;
	private MenuItem mActionEdit;
	private MenuItem mActionDiscard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources resources = getResources();
		AP.setUnknownAPVendorPrefix(resources.getString(R.string.unknown_ap_vendor_prefix));
		Validate.setRequiredPrompt(resources.getString(R.string.field_validate_required_prompt));

		float assocLineWidth = resources.getDimension(R.dimen.chart_assoc_line_width);
		float lineWidth = resources.getDimension(R.dimen.chart_line_width);
		mAssocPaint = new Paint();
		mAssocPaint.setAntiAlias(true);
		mAssocPaint.setStrokeWidth(lineWidth);
		mAssocPaint.setColor(resources.getColor(R.color.wi_lt_blue));

		// Put color resources into array
		mColors = new int[12];
		mColors[0] = resources.getColor(R.color.signal_chart_color_00);
		mColors[1] = resources.getColor(R.color.signal_chart_color_01);
		mColors[2] = resources.getColor(R.color.signal_chart_color_02);
		mColors[3] = resources.getColor(R.color.signal_chart_color_03);
		mColors[4] = resources.getColor(R.color.signal_chart_color_04);
		mColors[5] = resources.getColor(R.color.signal_chart_color_05);
		mColors[6] = resources.getColor(R.color.signal_chart_color_06);
		mColors[7] = resources.getColor(R.color.signal_chart_color_07);
		mColors[8] = resources.getColor(R.color.signal_chart_color_08);
		mColors[9] = resources.getColor(R.color.signal_chart_color_09);
		mColors[10] = resources.getColor(R.color.signal_chart_color_10);
		mColors[11] = resources.getColor(R.color.signal_chart_color_11);

		// Create one paint for each color
		mPaints = new Paint[mColors.length];
		// Each series paint is copied from mAssocPaint while it still has the normal line width.
		// Only after that does the association paint get its own width.
		for (int c = 0; c < mPaints.length; c++) {
			mPaints[c] = new Paint(mAssocPaint);
			mPaints[c].setColor(mColors[c]);
		}

		mAssocPaint.setStrokeWidth(assocLineWidth);

		// The data source and the "all" sentinel objects are static. Filters compare against
		// sAllSSIDs and sAllAPs by reference, so these must be the same instances that WiFiData
		// hands out.
		sWiFiData = WiFiData.get(this);
		sAllSSIDs = WiFiData.getAllSSIDs();
		sAllAPs = WiFiData.getAllAPs();
		mCurrConnBSS = sWiFiData.getCurrentBSS();

		mMainDrawerItems = resources.getStringArray(R.array.main_drawer_items);
		mMainDrawerViewIds = resources.getIntArray(R.array.main_view_ids);
		
		// initialize filter settings
		for (int c=0; c < mViewFilters.length; c++) {
			mViewFilters[c] = new ViewFilter(sAllSSIDs, ChannelInfo.ALL_CHANNELS, sAllAPs, 0, 0);
		}

		if (savedInstanceState != null) {
			// restore view ID to select after resume
			if (savedInstanceState.containsKey(KEY_CURRENT_VIEW_ID)) {
				mInitialViewId = savedInstanceState.getInt(KEY_CURRENT_VIEW_ID);
			}

			// restore filters
			restoreFilters(savedInstanceState);
		}
		
		// initialize layout
		setContentView(R.layout.main_activity);

		mMainDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		mMainDrawerList = (ListView) findViewById(R.id.main_drawer_list);
		mMainDrawerList.setOnItemClickListener(this);

		mMainDrawerList.setAdapter(new ArrayAdapter<String>(
				this,
				R.layout.main_drawer_item,
				mMainDrawerItems));

		mDrawerToggle = new ActionBarDrawerToggle(this, mMainDrawerLayout,
				R.drawable.ic_drawer, R.string.main_drawer_open, R.string.main_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};
		mMainDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onResume() {
		// Data collection starts before a view is selected. onViewSelected then builds fresh
		// fragments, because onPause removed the old ones and reset mCurrentViewId to -1.
		super.onResume();
		sWiFiData.start();

		// select view, creating new fragments to attach to new layout
		onViewSelected(mInitialViewId);

		// receive data updates
		sWiFiData.setCallback(this);

		// alert user if WiFi is not enabled
		if (!sWiFiData.isWiFiEnabled()) {
			Toast.makeText(this, R.string.wifi_not_enabled, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		mActionEdit = menu.findItem(R.id.actionEdit);
		mActionDiscard = menu.findItem(R.id.actionDiscard);
		setMenuItemStates();
		return true;
	}
	
	/**
	 * mActionEdit is null until the options menu has been created. The edit action is shown only
	 * on the APs view.
	 */
	private void setMenuItemStates() {
		if (mActionEdit != null) {
			// set default state as default state changes per view
			mActionEdit.setVisible(false);
			mActionDiscard.setVisible(false);
	
			switch (mCurrentViewId) {
			case APS_VIEW_ID:
				mActionEdit.setVisible(true);
				break;
			}
		}
	}

	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item) {
		boolean result = true;
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.actionEdit:
			// Editing needs one specific AP. With the filter set to all APs the action does
			// nothing.
			if (mCurrentViewId == APS_VIEW_ID) {
				if (mViewFilters[mCurrentViewId].ap != sAllAPs) {
					APConfigActivity.launchAPConfigActivity(this, mViewFilters[mCurrentViewId].ap);
				}
			}
			break;
		case R.id.actionShowCfgAPList:
			intent = new Intent(this, APCfgListActivity.class);
			startActivity(intent);
			break;
		case R.id.actionHelp:
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		sWiFiData.saveAPs();
		sWiFiData.setCallback(null);
		purgeFragments();
		// Remembers the view that was shown so onResume can rebuild it. The -1 makes
		// onBSSListUpdate return early, and it forces onViewSelected to rebuild even when the same
		// ID comes back.
		mInitialViewId = mCurrentViewId;
		mCurrentViewId = -1;
		if (sWiFiData != null) {
		    sWiFiData.stop();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save current view ID so it can be set on resume
		outState.putInt(KEY_CURRENT_VIEW_ID, mInitialViewId);

		// only save filter data that has been modified
		saveFilters(outState);
	}

	private void saveFilters(Bundle outState) {
		for (int c=0; c < mViewFilters.length; c++) {
			// Only values that differ from the defaults (all SSIDs, channel -3, enums 0, all APs)
			// are written, one key per view with the view index as suffix. For example, view 2
			// uses "ap_of_interest_2".
			ViewFilter theFilter = mViewFilters[c];

			// SSID filter
			if ((theFilter.ssid != sAllSSIDs) && (theFilter.ssid != null)) {
				outState.putString(KEY_SSID_OF_INTEREST + "_" + c, theFilter.ssid.toString());
			}

			// channel filter
			if (theFilter.channel != ChannelInfo.ALL_CHANNELS) {
				outState.putInt(KEY_CHANNEL_OF_INTEREST + "_" + c, theFilter.channel);
			}

			// enums
			if (theFilter.enum1Value != 0) {
				outState.putInt(KEY_ENUM_1 + "_" + c, theFilter.enum1Value);
			}

			if (theFilter.enum2Value != 0) {
				outState.putInt(KEY_ENUM_2 + "_" + c, theFilter.enum2Value);
			}

			// AP filter
			if ((theFilter.ap != sAllAPs) && (theFilter.ap != null)) {
				outState.putString(KEY_AP_OF_INTEREST + "_" + c, theFilter.ap.getName());
			}
		}
	}

	private void restoreFilters(Bundle savedInstanceState) {
		for (int c=0; c < mViewFilters.length; c++) {
			ViewFilter theFilter = mViewFilters[c];

			// SSID of interest
			String ssidLabelInterestString = savedInstanceState.getString(KEY_SSID_OF_INTEREST + "_" + c);
			if (ssidLabelInterestString != null) {
				// The SSID is restored by its string form, and an SSID object is added if none
				// exists yet.
				theFilter.ssid = sWiFiData.getOrAddSSID(ssidLabelInterestString);
			}

			// channel of interest
			int ssidChannelOfInterest = savedInstanceState.getInt(KEY_CHANNEL_OF_INTEREST + "_" + c);
			// A missing key reads back as 0, so 0 means "not saved" and the default (-3, or 0 for
			// the enums) stays. A channel filter of exactly 0 therefore cannot be restored.
			if (ssidChannelOfInterest != 0) {
				theFilter.channel = ssidChannelOfInterest;
			}

			// enum1 (channel range spinner)
			int restoredEnum1 = savedInstanceState.getInt(KEY_ENUM_1 + "_" +  c);
			if (restoredEnum1 != 0) {
				theFilter.enum1Value = restoredEnum1;
			}

			// enum2 (APs or services spinner)
			int restoredEnum2 = savedInstanceState.getInt(KEY_ENUM_2 + "_" + c);
			if (restoredEnum2 != 0) {
				theFilter.enum2Value = restoredEnum2;
			}

			// find matching entry in AP list to get a reference to the AP
			String apNameOfInterest = savedInstanceState.getString(KEY_AP_OF_INTEREST + "_" + c);
			// The AP is saved by name only. It is restored only if an AP with that name is in the
			// current AP list; otherwise the filter stays at all APs.
			if (apNameOfInterest != null) {
				List<AP> theAPList = sWiFiData.getAPList();
				for (AP anAP : theAPList) {
					if (apNameOfInterest.equals(anAP.getName())) {
						theFilter.ap = anAP;
						break;
					}
				}
			}
		}
	}

	@Override
	public int[] getColors() {
		return mColors;
	}

	private void purgeFragments() {
		// first get old fragments in the layout, then detach them
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		if (mNetworksSpinner != null) {
			transaction.remove(mNetworksSpinner);
			mNetworksSpinner = null;
		}
		if (mChannelSpinner != null) {
			transaction.remove(mChannelSpinner);
			mChannelSpinner = null;
		}
		if (mChannelRangeSpinner != null) {
			transaction.remove(mChannelRangeSpinner);
			mChannelRangeSpinner = null;
		}
		if (mAPOrBSSSpinner != null) {
			transaction.remove(mAPOrBSSSpinner);
			mAPOrBSSSpinner = null;
		}
		if (mAPSpinner != null) {
			transaction.remove(mAPSpinner);
			mAPSpinner = null;
		}
		if (mSignalChartFragment != null) {
			transaction.remove(mSignalChartFragment);
			mSignalChartFragment = null;
		}
		if (mChannelChartFragment != null) {
			transaction.remove(mChannelChartFragment);
			mChannelChartFragment = null;
		}
		if (mServiceListFragment != null) {
			transaction.remove(mServiceListFragment);
			mServiceListFragment = null;
		}
		if (mNetworkListFragment != null) {
			transaction.remove(mNetworkListFragment);
			mNetworkListFragment = null;
		}
		if (mAPListFragment != null) {
			transaction.remove(mAPListFragment);
			mAPListFragment = null;
		}
		if (mRoamHistoryFragment != null) {
			transaction.remove(mRoamHistoryFragment);
			mRoamHistoryFragment = null;
		}
		if (mCurrConnFragment != null) {
			transaction.remove(mCurrConnFragment);
			mCurrConnFragment = null;
		}
		if (mSummaryStatsFragment != null) {
			transaction.remove(mSummaryStatsFragment);
			mSummaryStatsFragment = null;
		}
		transaction.commit();
	}

	/**
	 * Does nothing if the view is already shown. Otherwise it tears down every fragment, inflates
	 * the view layout, and creates a fragment for each placeholder ID found in the new layout. A
	 * view gets only the fragments its layout contains; fields for the rest stay null.
	 */
	private void onViewSelected(int newViewId) {
		if (newViewId != mCurrentViewId) {
			mCurrentViewId = newViewId;

			// first get old fragments in the layout, then detach them
			purgeFragments();

			// get reference to container view that holds the layout contents
			ViewGroup mainContainerView = (ViewGroup) findViewById(R.id.mainActivityContainer);

			// remove old layout as well as any other children
			mainContainerView.removeAllViews();

			switch (mCurrentViewId) {
			case APS_VIEW_ID:
				// inflate the APs layout into the main container
				getLayoutInflater().inflate(R.layout.aps_view, mainContainerView);

				// select active AP to work with by default, this will be set later when selected in AP Spinner
				if (mViewFilters[APS_VIEW_ID].ap == sAllAPs) {
					if (mCurrConnBSS != null) {
						mViewFilters[APS_VIEW_ID].ap = mCurrConnBSS.getAP();
					}
				}

				if (mActionEdit != null) {
					mActionEdit.setVisible(true);
				}
				break;
			case NETWORKS_VIEW_ID:
				// inflate the networks layout into the main container
				getLayoutInflater().inflate(R.layout.networks_view, mainContainerView);

				// select active network by default
				if (mViewFilters[NETWORKS_VIEW_ID].ssid == sAllSSIDs) {
					if (mCurrConnBSS != null) {
						mViewFilters[NETWORKS_VIEW_ID].ssid = mCurrConnBSS.getSSID();
					}
				}
				break;
			case SERVICES_VIEW_ID:
				// inflate the services layout into the main container
				getLayoutInflater().inflate(R.layout.services_view, mainContainerView);
				break;
			case SIGNALS_VIEW_ID:
				// inflate the signal layout into the main container
				getLayoutInflater().inflate(R.layout.signal_view, mainContainerView);
				break;
			case CHANNELS_VIEW_ID:
				getLayoutInflater().inflate(R.layout.channel_view, mainContainerView);
				break;
			case ROAMING_VIEW_ID:
				getLayoutInflater().inflate(R.layout.roaming_view, mainContainerView);

				// select active network by default
				if (mViewFilters[ROAMING_VIEW_ID].ssid == sAllSSIDs) {
					if (mCurrConnBSS != null) {
						mViewFilters[ROAMING_VIEW_ID].ssid = mCurrConnBSS.getSSID();
					}
				}
				break;
			default: // main overview screen
				// inflate overview screen into the main container
				getLayoutInflater().inflate(R.layout.overview, mainContainerView);
				break;
			}

			// set click listeners for list titles
			TextView networksListTitleAllSSIDs = (TextView) findViewById(R.id.networkListTitleAll);
			if (networksListTitleAllSSIDs != null) {
				networksListTitleAllSSIDs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSSIDSelected(sAllSSIDs);
					}
				});
			}

			// set click listeners for list titles
			TextView apsListTitleAllAPs = (TextView) findViewById(R.id.apListTitleAll);
			if (apsListTitleAllAPs != null) {
				apsListTitleAllAPs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAPSelected(sAllAPs);
					}
				});
			}

			TextView servicesListTitle = (TextView) findViewById(R.id.serviceListTitle);
			if (servicesListTitle != null) {
				servicesListTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBSSSelected(null);
					}
				});
			}

			// does not modify fragment storage until transaction commit is called,
			// old ones have been removed, add new ones from the inflated view
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			if (findViewById(R.id.ssidSpinner) != null) {
				mNetworksSpinner = new NetworksSpinnerFragment();
				mNetworksSpinner.setSelection(mViewFilters[mCurrentViewId].ssid);
				transaction.add(R.id.ssidSpinner, mNetworksSpinner);
			}

			if (findViewById(R.id.channelSpinner) != null) {
				mChannelSpinner = new ChannelSpinnerFragment();
				transaction.add(R.id.channelSpinner, mChannelSpinner);
			}

			if (findViewById(R.id.channelRangeSpinner) != null) {
				mChannelRangeSpinner = new ChannelRangeSpinnerFragment();
				transaction.add(R.id.channelRangeSpinner, mChannelRangeSpinner);
			}

			if (findViewById(R.id.apOrBSSSpinner) != null) {
				mAPOrBSSSpinner = new APsOrServicesSpinnerFragment();
				transaction.add(R.id.apOrBSSSpinner, mAPOrBSSSpinner);
			}

			if (findViewById(R.id.apSpinner) != null) {
				mAPSpinner = new APSpinnerFragment();
				mAPSpinner.setSelection(mViewFilters[mCurrentViewId].ap);
				transaction.add(R.id.apSpinner, mAPSpinner);
			}

			if (findViewById(R.id.currentConnectionView) != null) {
				mCurrConnFragment = new CurrentConnectionFragment();
				transaction.add(R.id.currentConnectionView, mCurrConnFragment);
			}
			if (findViewById(R.id.summaryStatsTable) != null) {
				mSummaryStatsFragment = new SummaryStatsFragment();
				transaction.add(R.id.summaryStatsTable, mSummaryStatsFragment);
			} else if (findViewById(R.id.summaryStatsTableNarrow) != null) {
				mSummaryStatsFragment = new SummaryStatsNarrowFragment();
				transaction.add(R.id.summaryStatsTableNarrow, mSummaryStatsFragment);
			}

			if (findViewById(R.id.signalViewChart) != null) {
				mSignalChartFragment = new SignalChartFragment();
				transaction.add(R.id.signalViewChart, mSignalChartFragment);
			}

			if (findViewById(R.id.channelViewChart) != null) {
				mChannelChartFragment = new ChannelChartFragment();
				transaction.add(R.id.channelViewChart, mChannelChartFragment);
			}

			if (findViewById(R.id.roamHistoryList) != null) {
				mRoamHistoryFragment = new RoamHistoryListFragment();
				transaction.add(R.id.roamHistoryList, mRoamHistoryFragment);
			} else if (findViewById(R.id.roamHistoryListNarrow) != null) {
				mRoamHistoryFragment = new RoamHistoryListNarrowFragment();
				transaction.add(R.id.roamHistoryListNarrow, mRoamHistoryFragment);
			}

			if (findViewById(R.id.bssSummaryList) != null) {
				mServiceListFragment = new ServiceListFragment();
				transaction.add(R.id.bssSummaryList, mServiceListFragment);
			} else if (findViewById(R.id.bssSignalList) != null) {
				mServiceListFragment = new SignalListFragment();
				transaction.add(R.id.bssSignalList, mServiceListFragment);
			}
			
			if (findViewById(R.id.selectableNetworkList) != null) {
				// selection enabled list
				mNetworkListFragment = new SelectableNetworkListFragment();
				transaction.add(R.id.selectableNetworkList, mNetworkListFragment);
			} else if (findViewById(R.id.networkList) != null) {
				// selection disabled list
				mNetworkListFragment = new NetworkListFragment();
				transaction.add(R.id.networkList, mNetworkListFragment);
			}
			if (findViewById(R.id.selectableAPList) != null) {
				// selection enabled list
				mAPListFragment = new SelectableAPListFragment();
				transaction.add(R.id.selectableAPList, mAPListFragment);
			} else if (findViewById(R.id.apList) != null) {
				// selection disabled list
				mAPListFragment = new APListFragment();
				transaction.add(R.id.apList, mAPListFragment);
			}

			// commit (this actually updates view fragments)
			transaction.commit();

			// set sub title in the action bar to positively indicate the view has changed
			getActionBar().setSubtitle(getNameForView(mCurrentViewId));

			// update the view content after layout is complete
			postUpdate(mainContainerView);
		}
	}

	private CharSequence getNameForView(int viewId) {
		// Maps a view ID to its drawer label through the two parallel resource arrays. Returns
		// null if the ID is not listed.
		CharSequence result = null;
		// mMainDrawerViewIds and mMainDrawerItems must have matching order and length.
		for (int m=0; m < mMainDrawerViewIds.length; m++){
			if (mMainDrawerViewIds[m] == viewId) {
				result = mMainDrawerItems[m];
				break;
			}
		}
		return result;
	}

	private static String appendToCommaDelimitedString(String targetString, String string) {
		return ((targetString == null) || (targetString.length() == 0)) ?
				string : targetString + ", " +  string;
	}

	/**
	 * Builds "label (a, b, c)" from whichever filter strings are non-null. With no filters set, it
	 * shows just the label.
	 */
	private static void updateTitle(TextView titleView, String listName,
									String networkFilterString, String channelFilterString,
									String apFilterString) {
		String filterString = null;
		if (networkFilterString != null) {
			filterString = appendToCommaDelimitedString(filterString, networkFilterString);
		}
		if (channelFilterString != null) {
			filterString = appendToCommaDelimitedString(filterString, channelFilterString);
		}
		if (apFilterString != null) {
			filterString = appendToCommaDelimitedString(filterString, apFilterString);
		}

		String titleString = listName;
		if ((filterString != null) && (filterString.length() != 0)) {
			titleString += " (" + filterString + ")";
		}
		titleView.setText(titleString);
	}

	private void updateListTitles() {
		boolean forAll = false;
		TextView networksListTitle = (TextView) findViewById(R.id.networkListTitle);
		// The 'all' variant of a title exists in layouts where the title resets the filter when
		// clicked. Only that variant shows its own list's filter in parentheses.
		if (networksListTitle == null) {
			// fall back to the 'all' title label
			forAll = true;
			networksListTitle = (TextView) findViewById(R.id.networkListTitleAll);
		}
		boolean apsListTitleForAll = false;
		TextView apsListTitle = (TextView) findViewById(R.id.apListTitle);
		if (apsListTitle == null) {
			// fall back to the 'all' title label
			apsListTitleForAll = true;
			apsListTitle = (TextView) findViewById(R.id.apListTitleAll);
		}
		TextView bssListTitle = (TextView) findViewById(R.id.serviceListTitle);

		if ((networksListTitle != null) || (apsListTitle != null) || (bssListTitle != null)) {
			String networkFilterString = null;
			SSID theSSIDOfInterest = mViewFilters[mCurrentViewId].ssid;
			if ((theSSIDOfInterest != sAllSSIDs) && (theSSIDOfInterest != null)) {
				networkFilterString = theSSIDOfInterest.toString();
			}

			String channelFilterString = null;

			Resources resources = getResources();
			int theChannelOfInterest = mViewFilters[mCurrentViewId].channel;
			switch (theChannelOfInterest) {
			case ChannelInfo.ALL_CHANNELS:
				break;
			case ChannelInfo.ALL_2_4_GHZ_CHANNELS:
				channelFilterString = resources.getString(R.string.str_2_4_ghz);
				break;
			case ChannelInfo.ALL_5_GHZ_CHANNELS:
				channelFilterString = resources.getString(R.string.str_5_ghz);
				break;
			default: // single channel
				channelFilterString = Integer.toString(theChannelOfInterest);
				break;
			}

			String apFilterString = null;
			AP theAPOfInterest = mViewFilters[mCurrentViewId].ap;
			if ((theAPOfInterest != sAllAPs) && (theAPOfInterest != null)) {
				apFilterString = theAPOfInterest.toString();
			}

			if (networksListTitle != null){
				updateTitle(networksListTitle, resources.getString(R.string.networks_list_label),
						forAll ? networkFilterString : null, channelFilterString, apFilterString);
			}
			if (apsListTitle != null){
				updateTitle(apsListTitle, resources.getString(R.string.aps_list_label), networkFilterString,
						channelFilterString, apsListTitleForAll ? apFilterString : null);
			}
			if (bssListTitle != null){
				updateTitle(bssListTitle, resources.getString(R.string.services_list_label), networkFilterString,
						channelFilterString, apFilterString);
			}

		}
	}
	
	/* Called when view is created so fragment children are ready to be attached to */
	private void postUpdate(View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				updateAllContent();
			}
		});
	}

	private void updateAllContent() {
		// update spinners
		if (mNetworksSpinner != null) {
			mNetworksSpinner.setSelection(mViewFilters[mCurrentViewId].ssid);
		}

		// update list views
		if (mNetworkListFragment != null) {
			mNetworkListFragment.setSelection(mViewFilters[mCurrentViewId].ssid);
		}
		if (mChannelSpinner != null) {
			mChannelSpinner.setSelection(mViewFilters[mCurrentViewId].channel);
		}
		if (mChannelRangeSpinner != null) {
			mChannelRangeSpinner.setSelection(mViewFilters[mCurrentViewId].enum1Value);
		}
		if (mAPOrBSSSpinner != null) {
			mAPOrBSSSpinner.setSelection(mViewFilters[mCurrentViewId].enum2Value);
		}
		if (mAPSpinner != null) {
			mAPSpinner.setSelection(mViewFilters[mCurrentViewId].ap);
		}
		if (mAPListFragment != null) {
			mAPListFragment.setSelection(mViewFilters[mCurrentViewId].ap);
		}

		onCurrentBSSUpdate(sWiFiData.getCurrentBSS());
		onAPListUpdate();
		onSSIDListUpdate();
		onBSSListUpdate();
		onRoamHistoryUpdate();
		updateListTitles();
		
		// menu items may be modified if view has changed
		setMenuItemStates();
	}

	/**
	 * The drawer position indexes main_view_ids, so the two drawer arrays must line up entry for
	 * entry.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onViewSelected(mMainDrawerViewIds[position]);
		mMainDrawerLayout.closeDrawer(mMainDrawerList);
	}

	// Implement Callback interface methods

	@Override
	public void onCurrentBSSUpdate(final BSS currentBSS) {
		// Stored so the signal chart and the default filter choices follow the latest connection.
		mCurrConnBSS = currentBSS;

		if (mCurrConnFragment != null) {
			mCurrConnFragment.onBSSUpdate(currentBSS);
		}
	}

	@Override
	public void onBSSListUpdate() {
		// The activity is paused or no view has been built yet, so there is no filter to index.
		if (mCurrentViewId < 0) {
			return;
		}

		// get stats for services
		OverviewStats serviceStats = new OverviewStats(0, 0, 0);

		// get stats for networks and channel bands
		HashSet<SSID> networksSet = new HashSet<SSID>();
		HashSet<SSID> networks2_4Set = new HashSet<SSID>();
		HashSet<SSID> networks5Set = new HashSet<SSID>();

		HashSet<SSID> networksInRangeForSelectedAPAndChannelSet = new HashSet<SSID>();

		// get stats for AP and channel bands
		HashSet<AP> apsSet = new HashSet<AP>();
		HashSet<AP> aps2_4Set = new HashSet<AP>();
		HashSet<AP> aps5Set = new HashSet<AP>();

		// get APs in range for selected network
		HashSet<AP> APsInRangeForSelectedNetworkAndChannelSet = new HashSet<AP>();

		List<BSS> allBSSList =  sWiFiData.getBssList();

		List<BSS> theBSSList = filterBSSList(allBSSList, mViewFilters[mCurrentViewId].ssid,
				mViewFilters[mCurrentViewId].channel, mViewFilters[mCurrentViewId].ap,
				serviceStats, networksSet, networks2_4Set, networks5Set, networksInRangeForSelectedAPAndChannelSet,
				apsSet, aps2_4Set, aps5Set, APsInRangeForSelectedNetworkAndChannelSet);

		// sort BSSs based on RSSI
		Collections.sort(theBSSList, mBSSRSSIComparator);

		// update bssSummaryList
		if (mServiceListFragment != null) {
			mServiceListFragment.updateList(theBSSList);
		}

		// update summary stats
		if (mSummaryStatsFragment != null) {
			OverviewStats networkStats = new OverviewStats(
					networksSet.size(), networks2_4Set.size(), networks5Set.size());
			OverviewStats apStats = new OverviewStats(
					apsSet.size(), aps2_4Set.size(), aps5Set.size());
			mSummaryStatsFragment.onSummaryStatsUpdate(networkStats, apStats, serviceStats);
		}

		// update signal levels
		if (mSignalChartFragment != null) {
			int numBSS = theBSSList.size();
			List[] dataSeries = new List[NUMBER_OF_SERIES];
			Paint[] seriesPaints = new Paint[NUMBER_OF_SERIES];

			// series 0 is the association time series
			dataSeries[0] = sWiFiData.getAssocTimeSeries();
			seriesPaints[0] = mAssocPaint;

			// series 1 is connected BSS
			int series = 1;
			if (mCurrConnBSS != null) {
				dataSeries[series] = mCurrConnBSS.getRSSISamples();
				// The color index comes from the BSS color hash modulo the 12 paints. The same BSS
				// therefore keeps the same color across updates, and two BSSs can share a color. A
				// negative hash would give a negative index here.
				seriesPaints[series] = mPaints[mCurrConnBSS.getColorHash() % mPaints.length];
				series++;
			}

			// remaining series are all others, skipping the connected BSS
			int b = 0;
			// Fills exactly NUMBER_OF_SERIES slots. Slot 0 is the association series, and slot 1
			// is the connected BSS when there is one. The strongest remaining BSSs go next, in
			// RSSI order, and any slots left over are null. The connected BSS is skipped so it is
			// not drawn twice. b still advances on a skip, while series does not.
			while (series < NUMBER_OF_SERIES) {
				if (b < numBSS) {
					BSS aBSS = theBSSList.get(b);

					if (aBSS != mCurrConnBSS) {
						dataSeries[series] = aBSS.getRSSISamples();
						seriesPaints[series] = mPaints[aBSS.getColorHash() % mPaints.length];
						series++;
					}
				} else {
					dataSeries[series] = null;
					seriesPaints[series] = null;
					series++;
				}

				b++;
			}

			mSignalChartFragment.setChartData(new Date(), dataSeries, seriesPaints);
		}

		// update the SSID list
		if (mNetworkListFragment != null) {
			List<SSID> theSSIDs;
			if (mNetworkListFragment.isSelectionEnabled()) {   // selectable list
				theSSIDs = new ArrayList<SSID>(networksInRangeForSelectedAPAndChannelSet);
			} else {    // read only list
				theSSIDs = new ArrayList<SSID>(networksSet);
			}

			// update dynamic data in all SSIDs
			Iterator<SSID> iterator = theSSIDs.iterator();
			while (iterator.hasNext()) {
				SSID anSSID = iterator.next();
				anSSID.updateDynamicData();
			}

			// sort based on signal strength
			Collections.sort(theSSIDs, mSSIDRSSIComparator);

			// update the list view
			mNetworkListFragment.updateList(theSSIDs);
		}

		// update the AP list
		if (mAPListFragment != null) {
			List<AP> theAPs;
			if (mAPListFragment.isSelectionEnabled()) {   // selectable list
				theAPs = new ArrayList<AP>(APsInRangeForSelectedNetworkAndChannelSet);
			} else {    // read only list
				theAPs = new ArrayList<AP>(apsSet);
			}

			// update dynamic data in all APs
			Iterator<AP> iterator = theAPs.iterator();
			while (iterator.hasNext()) {
				AP anAP = iterator.next();
				anAP.updateDynamicData();
			}

			// sort based on signal strength
			Collections.sort(theAPs, mAPRSSIComparator);

			// update the list view
			mAPListFragment.updateList(theAPs);
		}

	}

	private List<BSS> filterBSSList(List<BSS> allBSSList, SSID theSSIDOfInterest,
									int theChannelOfInterest, AP theAPOfInterest, OverviewStats serviceStats,
									HashSet<SSID> networksSet, HashSet<SSID> networks2_4Set, HashSet<SSID> networks5Set,
									HashSet<SSID> networksInRangeForSelectedAPAndChannelSet,
									HashSet<AP> apsSet, HashSet<AP> aps2_4Set, HashSet<AP> aps5Set,
									HashSet<AP> APsInRangeForSelectedNetworkAndChannelSet) {

		List<BSS> theBSSList = new ArrayList<BSS>();

		// special handling for when SSID and AP filters are ALL and channel filter is all channels
		if ((theSSIDOfInterest == sAllSSIDs) &&
			(theChannelOfInterest == ChannelInfo.ALL_CHANNELS) &&
			(theAPOfInterest == sAllAPs)){
			Iterator<BSS> iterator = allBSSList.iterator();
			while (iterator.hasNext()) {
				BSS aBSS = iterator.next();

				// check if available
				if (!aBSS.isAudible()) {
					continue;
				}
				// add to filter list that is used by system
				theBSSList.add(aBSS);

				// update lists and stats hashes and sets
				updateListsAndStats(aBSS, serviceStats, networksSet, networks2_4Set, networks5Set,
						apsSet, aps2_4Set, aps5Set);

				// keep track of all APs and networks in range
				AP anAP = aBSS.getAP();
				if (anAP != null) {
					APsInRangeForSelectedNetworkAndChannelSet.add(anAP);
				}
				SSID aSSID = aBSS.getSSID();
				if (aSSID != null) {
					networksInRangeForSelectedAPAndChannelSet.add(aSSID);
				}
			}

			return theBSSList;
		}

		// at least one of the SSID or AP filters set or channel filter set, need to go through each BSS
		Iterator<BSS> iterator = allBSSList.iterator();
		while (iterator.hasNext()) {
			BSS aBSS = iterator.next();

			// check if available
			if (!aBSS.isAudible()) {
				continue;
			}

			// compare the channel band: -1 is 5 GHz, -2 is 2.4 GHz, 0 is neither
			int channelBand = ChannelInfo.UNKNOWN_CHANNEL_RANGE;
			ChannelInfo aChannelInfo = aBSS.getChannelInfo();

			// Band code for this BSS: -2 for 2.4 GHz, -1 for 5 GHz, 0 when neither test matches.
			// Anything at channel 15 and up, or at 5000 MHz and up, counts as 5 GHz. For example,
			// channel 36 at 5180 MHz gives -1 and channel 6 at 2437 MHz gives -2. The codes match
			// the channel filter values, so a band filter compares directly against channelBand.
			if ((aChannelInfo.number <= ChannelInfo.MAX_2_4_CHANNEL) && (aChannelInfo.frequency < ChannelInfo.MIN_5_GHZ_FREQUENCY)) {
				if ((aChannelInfo.number >= ChannelInfo.MIN_2_4_CHANNEL) || (aChannelInfo.frequency >= ChannelInfo.MIN_2_4_GHZ_FREQUENCY)) {
					channelBand = ChannelInfo.ALL_2_4_GHZ_CHANNELS;
				}
			} else {
				channelBand = ChannelInfo.ALL_5_GHZ_CHANNELS;
			}

			// The BSS passes when the filter is all channels (-3), when it matches the BSS band
			// code (-2 or -1), or when it equals the exact channel number.
			boolean inChannelRange =
					(theChannelOfInterest == ChannelInfo.ALL_CHANNELS) ||
							(theChannelOfInterest == channelBand) ||
							(theChannelOfInterest == aChannelInfo.number);

			// compare the AP in range
			AP anAP = aBSS.getAP();

			boolean inAPRange =
					(theAPOfInterest == sAllAPs) ||
							(anAP == theAPOfInterest);

			// compare the SSID in range
			SSID aSSID = aBSS.getSSID();

			boolean inNetworkRange =
					(theSSIDOfInterest == sAllSSIDs) ||
							(aSSID == theSSIDOfInterest);

			// do channel filter first as this is easiest
			if (inChannelRange) {
				// keep track of networks for selected channel and AP (used by selectable lists)
				if (inAPRange) {
					if (aSSID != null) {
						networksInRangeForSelectedAPAndChannelSet.add(aSSID);
					}

					// if network of interest is all or set and this SSID is in range, update these structures as well
					if (inNetworkRange) {
						theBSSList.add(aBSS);
						updateListsAndStats(aBSS, serviceStats, networksSet, networks2_4Set, networks5Set,
								apsSet, aps2_4Set, aps5Set);
					}
				}

				// keep track of APs for selected channel and SSID (used by selectable lists)
				if (inNetworkRange && (anAP != null)) {
					APsInRangeForSelectedNetworkAndChannelSet.add(anAP);
				}
			}
		}

		return theBSSList;
	}

	private void updateListsAndStats(BSS aBSS, OverviewStats serviceStats, HashSet<SSID> networksSet, HashSet<SSID> networks2_4Set,
									 HashSet<SSID> networks5Set, HashSet<AP> apsSet, HashSet<AP> aps2_4Set, HashSet<AP> aps5Set) {
		// add to stats
		serviceStats.count_all++;

		// add to hashes for stats and lists
		boolean is5GHz = false;
		boolean is2_4GHz = false;
		ChannelInfo aChannelInfo = aBSS.getChannelInfo();

		// The same band split as in filterBSSList. A BSS with channel 0 below 2400 MHz lands in
		// neither band, so it counts in count_all and in the plain sets but in no band set. In
		// that case the band totals can add up to less than the overall total.
		if ((aChannelInfo.number <= ChannelInfo.MAX_2_4_CHANNEL) && (aChannelInfo.frequency < ChannelInfo.MIN_5_GHZ_FREQUENCY)) {
			if (((aChannelInfo.number >= ChannelInfo.MIN_2_4_CHANNEL) && (aChannelInfo.number <= ChannelInfo.MAX_2_4_CHANNEL)) || (aChannelInfo.frequency >= ChannelInfo.MIN_2_4_GHZ_FREQUENCY) ) {
				serviceStats.count_2_4_ghz++;
				is2_4GHz = true;
			}
		} else {
			serviceStats.count_5_ghz++;
			is5GHz = true;
		}

		AP anAP = aBSS.getAP();
		if (anAP != null)  {
			apsSet.add(anAP);
			if (is5GHz) {
				aps5Set.add(anAP);
			} else if (is2_4GHz) {
				aps2_4Set.add(anAP);
			}
		}
		SSID aSSID = aBSS.getSSID();
		if (aSSID != null) {
			networksSet.add(aSSID);
			if (is5GHz) {
				networks5Set.add(aSSID);
			} else if (is2_4GHz) {
				networks2_4Set.add(aSSID);
			}
		}
	}

	@Override
	public void onSSIDListUpdate() {
		if (mNetworksSpinner != null) {
			mNetworksSpinner.onSSIDListUpdate();
		}
	}

	@Override
	public void onAPListUpdate() {
		if (mAPSpinner != null) {
			mAPSpinner.onAPListUpdate();
		}
	}

	@Override
	public void onChannelDataUpdate() {
		if (mChannelChartFragment != null) {
			mChannelChartFragment.onChannelDataUpdate();
		}
	}

	@Override
	public void onRoamHistoryUpdate() {
		if (mRoamHistoryFragment != null) {
			mRoamHistoryFragment.updateHistory();
		}
	}

	// enums selected
	@Override
	public void onEnumSelected(Fragment source, int value) {
		// Enum selections are recorded only when a channel chart is present. The range spinner
		// sets the band and the other spinner sets the stats type.
		if (mChannelChartFragment != null) {
			if (source == mChannelRangeSpinner) {
				// need to retain last selection so update can be done with the right value (as this is coming from a spinner)
				mViewFilters[mCurrentViewId].enum1Value = value;
				mChannelChartFragment.setBand(value);
				mChannelChartFragment.onChannelDataUpdate();
			} else if (source == mAPOrBSSSpinner) {
				// need to retain last selection so update can be done with the right value (as this is coming from a spinner)
				mViewFilters[mCurrentViewId].enum2Value = value;
				mChannelChartFragment.setStatsType(value);
				mChannelChartFragment.onChannelDataUpdate();
			}
		}
	}

	// list fragments selections
	@Override
	public void onBSSSelected(BSS bssSelected) {
		// A BSS selection sets the SSID, channel and AP filters in turn. Each change triggers a
		// full list update.
		if (bssSelected != null) {
			// select corresponding SSID
			SSID aSSID = bssSelected.getSSID();

			if (aSSID != null) {
				onSSIDSelected(aSSID);
			}

			// select corresponding channel
			ChannelInfo aChannelInfo = bssSelected.getChannelInfo();
			// A channel number of -1 is not applied as a filter.
			if ((aChannelInfo != null) && (aChannelInfo.number != ChannelInfo.CHANNEL_NUMBER_UNKNOWN)) {
				onChannelSelected(aChannelInfo.number);
			}

			// select corresponding AP
			AP anAP = bssSelected.getAP();
			if (anAP != null) {
				onAPSelected(anAP);
			}
		} else {
			// select all SSIDs
			if ((mNetworkListFragment == null) || !mNetworkListFragment.isSelectionEnabled()) {
				// for read-only list set to all SSIDs, selectable lists are managed by list fragment itself
				onSSIDSelected(sAllSSIDs);
			}

			// select all channels
			onChannelSelected(ChannelInfo.ALL_CHANNELS);

			// select all APs
			if ((mAPListFragment == null) || !mAPListFragment.isSelectionEnabled()) {
				// for read-only list set to all APs, selectable lists are managed by list fragment itself
				onAPSelected(sAllAPs);
			}
		}
	}

	// spinner selections
	@Override
	public void onSSIDSelected(SSID SSIDSelected) {
		// Compares by reference, so reselecting the same object causes no update. Each change
		// syncs the widgets, then refreshes titles and lists.
		if (SSIDSelected != mViewFilters[mCurrentViewId].ssid) {
			mViewFilters[mCurrentViewId].ssid = SSIDSelected;

			if (mNetworksSpinner != null) {
				mNetworksSpinner.setSelection(SSIDSelected);
			}
			if (mNetworkListFragment != null) {
				mNetworkListFragment.setSelection(SSIDSelected);
			}

			updateListTitles();
			onBSSListUpdate();
		}
	}

	@Override
	public void onChannelSelected(int channelSelected) {
		// An unchanged channel is ignored. Otherwise the spinner, titles and lists are refreshed.
		if (channelSelected != mViewFilters[mCurrentViewId].channel) {
			mViewFilters[mCurrentViewId].channel = channelSelected;

			if (mChannelSpinner != null) {
				mChannelSpinner.setSelection(channelSelected);
			}

			updateListTitles();
			onBSSListUpdate();
		}
	}

	@Override
	public void onAPSelected(AP anAP) {
		// An unchanged AP is ignored. Otherwise the spinner, AP list, titles and lists are
		// refreshed.
		if (anAP != mViewFilters[mCurrentViewId].ap) {
			mViewFilters[mCurrentViewId].ap = anAP;

			if (mAPSpinner != null) {
				mAPSpinner.setSelection(anAP);
			}

			if (mAPListFragment != null) {
				mAPListFragment.setSelection(anAP);
			}

			updateListTitles();
			onBSSListUpdate();
		}
	}
	
	
}
