/*
 * Base for lists of BSS rows that show AP name, BSSID, SSID, signal, channel, vendor, network mode
 * with extra capabilities, and security. Subclasses choose the row layout and may turn on per-row
 * background colors. The palette comes from the activity's ColorCallback in onActivityCreated,
 * taps pass the row's BSS to its SelectionCallback, and updateList replaces the rows. The hosting
 * activity must implement both interfaces or the casts throw ClassCastException.
 */
package com.cylalio.android.wifiinsight;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public abstract class AbstractServiceListFragment extends ListFragment {
	private String mChannelLabel;
	private String mUnknownLabel;
	private String mMHzLabel;
	private String mSignalUnitLabel;
	private String mNoSignalString;
	private String mUnknownString;
	private int[] mColors;
	private int mLightTextColor;
	private int mDarkTextColor;
	
	private BssListAdapter mAdapter;
	
	/**
	 * Read once in onCreate and stored by the adapter, so an override must return a fixed answer
	 * that is ready at that point.
	 */
	protected boolean colorBackground() {
		return false;
	}
	
	protected abstract int getItemLayoutResource();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Resources resources = getResources();
		mChannelLabel = resources.getString(R.string.channel_label);
		mUnknownLabel = resources.getString(R.string.unknown);
		mMHzLabel = resources.getString(R.string.mhz_label);
		mSignalUnitLabel = resources.getString(R.string.signal_unit_label);
		mNoSignalString = resources.getString(R.string.no_signal);
		mUnknownString = resources.getString(R.string.unknown);

		mAdapter = new BssListAdapter(colorBackground());
		
		mLightTextColor = resources.getColor(R.color.service_list_light_text);
		mDarkTextColor = resources.getColor(R.color.service_list_dark_text);

		setListAdapter(mAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ColorCallback colorCallback = (ColorCallback) getActivity();
		// The palette arrives after onCreate, so colored rows can only be drawn once the activity
		// is created; until then mColors is null.
		mColors = colorCallback.getColors();
	}

	public void onListItemClick (ListView l, View v, int position, long id) {
		BssListAdapter adapter = (BssListAdapter) getListAdapter();
		BSS bss = adapter.getItem(position);
		SelectionCallback callback = (SelectionCallback) getActivity();
		callback.onBSSSelected(bss);
	}
	
	/**
	 * Replaces all rows with the given list, keeping its order.
	 */
	public void updateList(List<BSS> bssList) {
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.addAll(bssList);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class BssListAdapter extends ArrayAdapter<BSS> {
		private boolean mColorBackground;

		public BssListAdapter(boolean colorBackground) {
			super(getActivity(), 0);
			mColorBackground = colorBackground;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			// Every text field below is written on each call, so a recycled row never shows values
			// from its previous BSS.
			if (itemView == null)
		        itemView = getActivity().getLayoutInflater().inflate(getItemLayoutResource(), null);
			BSS bss = getItem(position);

			// Dark text is the default when rows keep their layout background.
			int textColor = mDarkTextColor;
			if (mColorBackground) {
			   // The color hash picks a palette slot by remainder, e.g. hash 13 with 5 colors
			   // gives slot 3; the text color is then chosen to contrast with that background.
			   int backgroundColor = mColors[bss.getColorHash() % mColors.length];
			   itemView.setBackgroundColor(backgroundColor);
			   textColor = Util.getTextColorForBackground(backgroundColor, mLightTextColor, mDarkTextColor);
			}

			TextView textView = (TextView) itemView.findViewById(R.id.bss_item_ap_name);
			if (textView != null) {
				textView.setTextColor(textColor);
				textView.setText(bss.getAP().getName());
			}
			
			textView = (TextView) itemView.findViewById(R.id.bss_item_bssid);
			if (textView != null) {
				textView.setTextColor(textColor);
				textView.setText(bss.getBSSID());
			}
			
			textView = (TextView) itemView.findViewById(R.id.bss_item_ssid);
			if (textView != null) {
				textView.setTextColor(textColor);
				SSID ssid = bss.getSSID();
				if (ssid != null)
					textView.setText(ssid.toString());
				else
					textView.setText("");
			}
			
			RSSIView rssiView = (RSSIView) itemView.findViewById(R.id.bss_item_rssi);
			if (rssiView != null) {
				int rssi = bss.getLastRSSI();
				rssiView.setRSSI(rssi);
				if (rssi != WiFiData.RSSI_UNKNOWN)
					rssiView.setText(Integer.toString(rssi) + ' ' + mSignalUnitLabel);
				else
					rssiView.setText(mNoSignalString);
			}
			
			textView = (TextView) itemView.findViewById(R.id.bss_item_channel);
			if (textView != null) {
				textView.setTextColor(textColor);
				ChannelInfo channelInfo = bss.getChannelInfo();
				// Prefers the channel number; without one it falls back to the frequency, e.g.
				// 2437 followed by the MHz label, and with neither, or no channel info at all, it
				// shows the unknown label.
				if ((channelInfo == null) || (channelInfo.number == ChannelInfo.CHANNEL_NUMBER_UNKNOWN)) {
					if ((channelInfo == null) || (channelInfo.frequency == ChannelInfo.FREQUENCY_UNKNOWN))
						textView.setText(mUnknownLabel);
					else
						textView.setText(Integer.toString(channelInfo.frequency) + ' ' + mMHzLabel);
				} else
					textView.setText(mChannelLabel + ' ' + channelInfo.number);
			}
			
			textView = (TextView) itemView.findViewById(R.id.bss_item_vendor);
			if (textView != null) {
				textView.setTextColor(textColor);
				String vendor = bss.getVendor();
				if (vendor != null)
					textView.setText(vendor);
				else
					textView.setText(mUnknownString);
			}
			
			textView = (TextView) itemView.findViewById(R.id.bss_item_other);
			if (textView != null) {
				textView.setTextColor(textColor);
				// Joins the network mode string with the extra capabilities using ", "; either
				// part may be missing, and when both are missing the text is empty.
				String other = null;
				if (bss.isInfrastructure())
		    		other = getResources().getString(R.string.infra_net);
				else if (bss.isAdHoc())
		    		other = getResources().getString(R.string.ad_hoc_net);
				String otherCapabilities = bss.getOtherCapabilities();
				if ((otherCapabilities != null) && (otherCapabilities.length() != 0)) {
					if (other == null)
						other = otherCapabilities;
					else
						other = other + ", " + otherCapabilities;
				}

				if (other == null)
					other = "";
				textView.setText(other);
			}
			
			textView = (TextView) itemView.findViewById(R.id.bss_item_security);
			if (textView != null) {
				textView.setTextColor(textColor);
				textView.setText(bss.getSecurityCapabilities());
			}
			return itemView;
		}
	}
}
