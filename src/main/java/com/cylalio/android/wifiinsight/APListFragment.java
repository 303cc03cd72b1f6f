/*
 * Shows access points as list rows with name, strongest signal, heard bands and audible service
 * count. A tapped row's AP is passed to the hosting activity, which must implement
 * SelectionCallback. updateList refills the adapter and, when selection is enabled, re-applies the
 * remembered AP through setSelection. isSelectionEnabled returns false here, so the choice-mode
 * and row-checking steps only run in a subclass that overrides it.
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

public class APListFragment extends ListFragment {
	private String mSignalUnitLabel;
	private String mNoSignalString;
	private String mServiceCountLabel;
	private String mGHzLabel;
	
	private APListAdapter mAdapter;
	/**
	 * Last AP chosen through setSelection, kept so that a list refresh can check the same object
	 * again.
	 */
	private AP mCurrentSelection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources resources = getResources();
		mSignalUnitLabel = resources.getString(R.string.signal_unit_label);
		mNoSignalString = resources.getString(R.string.no_signal);
		mServiceCountLabel = resources.getString(R.string.service_count_label);
		mGHzLabel = resources.getString(R.string.ghz_label);
		mAdapter = new APListAdapter();
		setListAdapter(mAdapter);
	}
	
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
        if (isSelectionEnabled()) {
        	// setItemChecked in setSelection only marks rows when the list has a choice mode other
        	// than none.
        	getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
        }
    }
	
	public void updateList(List<AP> apList) {
		// The adapter does not exist until onCreate, so updates that arrive earlier are dropped.
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.addAll(apList);
			if (isSelectionEnabled() && (mCurrentSelection != null))
				setSelection(mCurrentSelection);
		}
	}
	
	private class APListAdapter extends ArrayAdapter<AP> {
		
		public APListAdapter() {
			// The layout id 0 is not used for rows, since getView inflates its own layout.
			super(getActivity(), 0);
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			if (itemView == null)
		        itemView = getActivity().getLayoutInflater().inflate(R.layout.ap_info_item, null);
			
			AP ap = getItem(position);
			
			TextView textView = (TextView) itemView.findViewById(R.id.apInfoName);
			textView.setText(ap.toString());
			
			RSSIView rssiView = (RSSIView) itemView.findViewById(R.id.apInfoRSSI);
			if (rssiView != null) {
				int rssi = ap.getMaxRSSI();
				rssiView.setRSSI(rssi);
				if (rssi != WiFiData.RSSI_UNKNOWN)
					rssiView.setText(Integer.toString(rssi) + ' ' + mSignalUnitLabel);
				else
					rssiView.setText(mNoSignalString);
			}
			
			textView = (TextView) itemView.findViewById(R.id.apInfoBands);
			if (textView != null) {
				StringBuilder builder = new StringBuilder();
				// With both bands the text reads 2.4, 5 followed by the GHz label; with neither
				// band it stays empty and no label is added.
				if (ap.heardOn2p4GHz())
					builder.append("2.4");
				if (ap.heardOn5GHz()) {
					if (builder.length() > 0)
						builder.append(", 5");
					else
						builder.append('5');
				}
				if (builder.length() > 0)
					builder.append(" " + mGHzLabel);
				textView.setText(builder.toString());
			}
			
			textView = (TextView) itemView.findViewById(R.id.apInfoBSSCount);
			if (textView != null)
				textView.setText(mServiceCountLabel + ":  " + ap.getAudibleBSSCount());
			
			return itemView;
		}
	}
	
	public void onListItemClick (ListView l, View v, int position, long id) {
		APListAdapter adapter = (APListAdapter) getListAdapter();
		AP ap = adapter.getItem(position);
		SelectionCallback callback = (SelectionCallback) getActivity();
		callback.onAPSelected(ap);
	}
	
	public boolean isSelectionEnabled() {
		return false;
	}
	
	public void setSelection(AP ap) {
		if (isSelectionEnabled()) {
			mCurrentSelection = ap;
			ListView listView = getListView();
			listView.clearChoices();
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				AP apItem = mAdapter.getItem(i);
				// Matching is by identity, so the AP must be the very object held by the adapter,
				// not an equal copy.
				if (apItem == ap) {
					listView.setItemChecked(i, true);
					return;
				}
			}
			// When the AP is not in the list, the first row is chosen instead and the activity is
			// told, so its selection follows the list; an empty list leaves nothing checked.
			if (count > 0) {
				listView.setItemChecked(0, true);
				mCurrentSelection = mAdapter.getItem(0);
				((SelectionCallback) getActivity()).onAPSelected(mCurrentSelection);
			}
		}
	}
}
