/*
 * Shows the configured APs in a single-choice list sorted by name and offers new, edit and discard
 * actions on them. The fragment registers as WiFiData's configured-AP callback in onCreate and
 * clears it in onDestroy, and every update reloads the adapter and re-checks the selected row. The
 * selection is held as an AP reference, saved by name and resolved again through WiFiData after
 * recreation. Discard opens DeleteDialogFragment, which carries only the AP's name and first BSSID
 * and looks the AP up again before deleting it.
 */
package com.cylalio.android.wifiinsight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class APCfgListFragment extends ListFragment implements WiFiData.ConfigAPListCallback {
	private static final String KEY_SELECTED_AP = "ap_cfg_list_selected_ap";
	private APCfgListAdapter mAdapter;
	private MenuItem mActionEdit;
	private MenuItem mActionDiscard;
	/**
	 * The checked AP, or null; edit and discard are visible only while it is set.
	 */
	private AP mCurrentSelection;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new APCfgListAdapter();
		setListAdapter(mAdapter);
		
		WiFiData.get(getActivity()).setConfiguredAPListCallback(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setHasOptionsMenu(true);
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.ap_cfg_list_activity_menu, menu);
		mActionEdit = menu.findItem(R.id.actionEdit);
		mActionDiscard = menu.findItem(R.id.actionDiscard);
		// The menu can be created after the list is filled, so item visibility is applied again
		// here.
		setMenuItemStates();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		if (savedInstanceState != null) {
			String selectedAPName = savedInstanceState.getString(KEY_SELECTED_AP);
			if (selectedAPName != null) {
				// Must happen before the onConfigAPListUpdate call below, which checks the row
				// holding this AP.
				mCurrentSelection = WiFiData.get(getActivity()).getAPByName(selectedAPName);
			}
		}
		
		// Fills the adapter and checks the restored row.
		onConfigAPListUpdate();
	}
	
	@Override
	public void onDestroy() {
		WiFiData.get(getActivity()).setConfiguredAPListCallback(null);
		super.onDestroy();
	}

	@Override
	public void onConfigAPListUpdate() {
		ListView listView = getListView();
		List<AP> configuredAPList = WiFiData.get(getActivity()).getCfgAPList();
		// Sorted in place with AP.compareTo, so rows follow case-insensitive name order.
		Collections.sort(configuredAPList);
		mAdapter.clear();
		mAdapter.addAll(configuredAPList);
		mAdapter.notifyDataSetChanged();
		int count = mAdapter.getCount();
		// A selection that has left the list is dropped, and with it the list's checked row.
		if (mAdapter.getPosition(mCurrentSelection) < 0) {
			mCurrentSelection = null;
			listView.clearChoices();
		}
		for (int i = 0; i < count; ++i) {
			AP ap = mAdapter.getItem(i);
			// Matches by reference, so the selection must be the same AP object the list holds,
			// not merely one with the same name.
			if (ap == mCurrentSelection) {
				listView.setItemChecked(i, true);
				break;
			}
		}
		setMenuItemStates();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mCurrentSelection = mAdapter.getItem(position);
		setMenuItemStates();
	}
	
	private void setMenuItemStates() {
		// The menu may not exist yet when the list updates or a row is clicked; until it does,
		// nothing is changed.
		if (mActionEdit != null) {
			if (mCurrentSelection == null) {
				mActionEdit.setVisible(false);
				mActionDiscard.setVisible(false);
			} else {
				mActionEdit.setVisible(true);
				mActionDiscard.setVisible(true);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemWasHandled = true;
		
		switch(item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.actionNew:
			// A null AP opens the editor with no extras, for a new configuration.
			APConfigActivity.launchAPConfigActivity(getActivity(), null);
			break;
		case R.id.actionEdit:
			if (mCurrentSelection != null) {
				APConfigActivity.launchAPConfigActivity(getActivity(), mCurrentSelection);
			}
			break;
		case R.id.actionDiscard:
			if (mCurrentSelection != null) {
				// The dialog receives the AP's name and BSSID rather than the object, so it can be
				// rebuilt after recreation.
				DeleteDialogFragment df = DeleteDialogFragment.newInstance(mCurrentSelection);
				df.show(getFragmentManager(), "confirm_delete_dialog");
			}
			break;
		default:
			itemWasHandled = super.onOptionsItemSelected(item);
		}
		return itemWasHandled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the checked AP; with nothing checked no name is stored.
		if (mCurrentSelection != null) {
			outState.putString(KEY_SELECTED_AP, mCurrentSelection.getName());
		}
	}
	
	private class APCfgListAdapter extends ArrayAdapter<AP> {
		public APCfgListAdapter() {
			// Resource id 0 is never inflated, because getView inflates ap_cfg_item itself and
			// reuses convertView when one is given.
			super(getActivity(), 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// If we weren't given a view, inflate one
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.ap_cfg_item, null);
			}

			// Configure the view for this AP
			AP ap = getItem(position);
			TextView tv = (TextView) convertView.findViewById(R.id.apCfgName);
			tv.setText(ap.toString());

			return convertView;
		}
	}
	
	public static class DeleteDialogFragment extends DialogFragment {
		String mAPName;
		String mIdBSSID;

		public static DeleteDialogFragment newInstance(AP ap) {
		    DeleteDialogFragment fragment = new DeleteDialogFragment();
	        Bundle apBundle = new Bundle();  
	        String apName = ap.getName();
	        // An empty name is not stored, so the later lookup then depends on the BSSID alone.
	        if (apName != null && apName.length() > 0) {
		        /** Storing data into bundle */
		        apBundle.putString("ap_name", apName); 
	        }
	        List<BSSRange> bssRangeList = ap.getBSSRangeList();
	        if (bssRangeList != null && bssRangeList.size() > 0) {
	    		/** Storing data into bundle */
	    		apBundle.putString("ap_id", bssRangeList.get(0).bssid); 
	        }
	        /** Setting the bundle object to the argument property */
	        fragment.setArguments(apBundle); 

            return fragment;
		}

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            
            Bundle apBundle = getArguments();
			if (apBundle != null) {
				mIdBSSID = apBundle.getString("ap_id");
				mAPName = apBundle.getString("ap_name");
			}
			// Arguments take priority; saved state only fills a value the arguments lack.
			if (savedInstanceState != null) {
				if (mIdBSSID == null) {
					mIdBSSID = savedInstanceState.getString("ap_id");
				}
				if (mAPName == null) {
					mAPName = savedInstanceState.getString("ap_name");
				}
			}
            Resources resources = getResources();
            builder.setMessage(resources.getString(R.string.ap_cfg_delete_confirm));
            
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// One listener serves both buttons; only the positive one deletes.
					if (which == AlertDialog.BUTTON_POSITIVE) {
						WiFiData wiFiData = WiFiData.get(getActivity());
						AP ap = null;
						// The BSSID lookup is tried first; the name is used only when no BSSID was
						// stored or it finds no AP, and nothing is deleted if both fail.
						if (mIdBSSID != null) {
							ap = wiFiData.getAPByBSSID(mIdBSSID);
						}
						if (ap == null && mAPName != null) {
							ap = wiFiData.getAPByName(mAPName);
						}
						if (ap != null) {
				            wiFiData.deleteAPConfig(ap);
						}
					}
				}
            };
            
            builder.setNegativeButton(resources.getString(R.string.ap_cfg_delete_cancel), listener);
            builder.setPositiveButton(resources.getString(R.string.ap_cfg_delete_okay), listener);
            
            return builder.create();
        }
        
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (mIdBSSID != null) {
            	outState.putString("ap_id", mIdBSSID);
            }
            if (mAPName != null) {
            	outState.putString("ap_name", mAPName);
            }
        }
	}
}
