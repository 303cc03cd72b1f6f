/*
 * Edits an access point's name, vendor, auto-range flag and list of BSSID ranges, either for an
 * existing AP found by BSSID or name, or for a new one. onCreate gathers the starting values from
 * saved state, the launching intent and the stored AP, and onCreateView builds one editable row
 * view per range and holds it in mAdapter. Watchers flag field errors as the text changes. On
 * Done, validateAllInputs checks every field and then each row for overlaps, and saveChanges reads
 * the UI back through fillFieldsFromUI and writes into WiFiData. The row views are the working
 * state, so saving and restoring both rebuild mBSSRangeList from them.
 */
package com.cylalio.android.wifiinsight;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class APConfigFragment extends Fragment {
	private static final String KEY_AP_AUTO_RANGE = "ap_auto_range";
	public static final String KEY_AP_ID = "ap_id";
	public static final String KEY_AP_NAME = "ap_name";
	private static final String KEY_AP_VENDOR = "ap_vendor";
	private static final String KEY_RANGE_LIST = "ap_range_list";
	
	/**
	 * Bounds shared by the count watcher and by validateAllInputs, so a row's count must lie in
	 * 0..256 both while typing and on Done.
	 */
	private static final int MIN_RANGE_COUNT = 0;
	private static final int MAX_RANGE_COUNT = 256;
	
	/**
	 * BSSID used to find the AP; when it is set it takes precedence over mAPName for the lookup.
	 */
	private String mIdBSSID;
	private WiFiData mWiFiData;
	/**
	 * The stored AP being edited, or null when a new AP is being created; saveChanges creates and
	 * registers it in that case.
	 */
	private AP mAP;
	private String mAPVendor;
	private String mAPName;
	private boolean mAPAutoRangeEnabled = true;
	/**
	 * Filled in onCreate to seed the row views; fillFieldsFromUI and onSaveInstanceState later
	 * replace it with ranges rebuilt from those views.
	 */
	private ArrayList<BSSRange> mBSSRangeList = new ArrayList<BSSRange>();
	/**
	 * Holds the row views themselves, so reading the ranges means searching each view for its two
	 * fields.
	 */
	private BSSRangeListAdapter mAdapter;
	private String mOverlappedRangeLabel;
	private String mCorrectErrorsToast;
	/**
	 * Root view, kept so validation, saving and state saving can reach the name, vendor and
	 * checkbox fields.
	 */
	private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state wins over the intent extras, and both win over values from the stored AP;
		// each later source fills only fields that are still null.
		super.onCreate(savedInstanceState);
		
		Resources resources = getResources();
		mCorrectErrorsToast = resources.getString(R.string.ap_cfg_correct_errors_toast);
		mOverlappedRangeLabel = resources.getString(R.string.ap_cfg_overlapped_range_label);
		mWiFiData = WiFiData.get(getActivity());
		
		// Set only when saved state holds the auto-range flag, so the AP's own setting does not
		// overwrite the restored one.
		boolean autoRangeInitialized = false;
		if (savedInstanceState != null) {
			mIdBSSID = savedInstanceState.getString(KEY_AP_ID);
			mAPName =  savedInstanceState.getString(KEY_AP_NAME);
			mAPVendor = savedInstanceState.getString(KEY_AP_VENDOR);
			if (savedInstanceState.containsKey(KEY_AP_AUTO_RANGE)) {
				mAPAutoRangeEnabled = savedInstanceState.getBoolean(KEY_AP_AUTO_RANGE);
				autoRangeInitialized = true;
			}
			mBSSRangeList = (ArrayList<BSSRange>)savedInstanceState.getSerializable(KEY_RANGE_LIST);
		}
		if (mIdBSSID == null) {
			mIdBSSID = getActivity().getIntent().getStringExtra(APConfigActivity.EXTRA_BSSID);
		}
		if (mAPName == null) {
			mAPName = getActivity().getIntent().getStringExtra(APConfigActivity.EXTRA_AP_NAME);
		}
		// A BSSID lookup is tried first; the name lookup runs only when no BSSID was given. If
		// neither finds an AP, mAP stays null and the form creates a new AP.
		if (mIdBSSID != null) {
			mAP = mWiFiData.getAPByBSSID(mIdBSSID);
		} else if (mAPName != null) {
			mAP = mWiFiData.getAPByName(mAPName);
		}
		
		if (mAP != null) {
			if (mAPName == null) {
				mAPName = mAP.toString();
			}
			if (mAPVendor == null) {
				mAPVendor = mAP.getVendor();
			}
			if (!autoRangeInitialized) {
				mAPAutoRangeEnabled = mAP.isAutoRangingEnabled();
			}
			// Each range is copied with a null AP, so edits to these copies never touch the AP's
			// stored ranges until saveChanges. Saved state keeps its own list, even an empty one.
			if (savedInstanceState == null) {
				for (BSSRange range : mAP.getBSSRangeList()) {
					mBSSRangeList.add(new BSSRange(null, range.keys, range.bssid, range.count));
				}
			}
		}		
	}

	/**
	 * The watchers are attached before setText, so the initial values are validated as soon as the
	 * row is built.
	 */
	private View createBSSRangeView(LayoutInflater inflater, BSSRange bssRange) {
		View view = inflater.inflate(R.layout.bss_range_config_item, null);

		EditText baseBSS = (EditText)view.findViewById(R.id.bssConfigBaseBSSID);
        baseBSS.addTextChangedListener(new EditMacAddrWatcher(baseBSS));
        baseBSS.setText(bssRange.bssid);

        EditText bssCount = (EditText)view.findViewById(R.id.bssConfigCount);
        bssCount.addTextChangedListener(new EditNumberWatcher(bssCount, MIN_RANGE_COUNT, MAX_RANGE_COUNT));
        bssCount.setText(Integer.toString(bssRange.count));
        
        View rangeDeleteButton = view.findViewById(R.id.bssConfigDelete);
        rangeDeleteButton.setOnClickListener (new View.OnClickListener() {
        	@Override
            public void onClick(View view) {
        		// Relies on the delete button's direct parent being the row view that holds both
        		// fields; that same view is the adapter item removed below.
        		View parent = (View)view.getParent();
        		EditText editField = (EditText)parent.findViewById(R.id.bssConfigBaseBSSID);
        		editField.setError(null);
            	editField = (EditText)parent.findViewById(R.id.bssConfigCount);
            	editField.setError(null);
            	mAdapter.remove(parent);
            	mAdapter.notifyDataSetChanged();
            	mView.invalidate();
            }
        });
        
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Rows are built again from mBSSRangeList each time the view is created, so they reflect
		// either the AP's copied ranges or the restored state.
		mView = inflater.inflate(R.layout.edit_ap_config_view, parent, false);
		
		EditText apName = (EditText)mView.findViewById(R.id.apConfigName);
		apName.addTextChangedListener(new RequiredTextWatcher(apName));
		apName.setText(mAPName);
		
		EditText apVendor = (EditText)mView.findViewById(R.id.apConfigVendor);
		apVendor.setText(mAPVendor);
		
		CheckBox autoRange = (CheckBox)mView.findViewById(R.id.apConfigAutoRange);
		autoRange.setChecked(mAPAutoRangeEnabled);
		
		ListView bssRangeList = (ListView)mView.findViewById(R.id.apConfigBSSRangeList);
		mAdapter = new BSSRangeListAdapter();
		bssRangeList.setAdapter(mAdapter);
		for (BSSRange range : mBSSRangeList) {
			mAdapter.add(createBSSRangeView(inflater, range));
		}
		mAdapter.notifyDataSetChanged();
		
        View addRangeButton = mView.findViewById(R.id.apConfigBSSRangeAdd);
        addRangeButton.setOnClickListener (new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// A new row starts with an empty base BSSID and a count of 1.
        		View view = createBSSRangeView(getActivity().getLayoutInflater(), new BSSRange(null, null, "", 1));
            	mAdapter.add(view);

            	// set focus to new entry
            	view.requestFocus();
            	mAdapter.notifyDataSetChanged();
            }
        });
        
        // Needed for onCreateOptionsMenu to be called, which adds the Cancel and Done actions.
        setHasOptionsMenu(true);
        
        apName.requestFocus();
        
        return mView;
	}
	
	/**
	 * getView returns the stored row view and ignores the recycled one. IGNORE_ITEM_VIEW_TYPE
	 * keeps the ListView from recycling rows, so each row keeps its own edits and error marks.
	 */
	private class BSSRangeListAdapter extends ArrayAdapter<View> {
		public BSSRangeListAdapter() {
			// The layout resource id is 0 because getView never inflates anything.
			super(getActivity(), 0);
		}
		
		@Override
	    public View getView(int position, View view, ViewGroup parent) {
			return getItem(position);
	    }
		
		@Override
		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
	}
	
	/**
	 * Re-validates the count field after every edit with the same bounds used on Done, so errors
	 * show while typing.
	 */
	private static class EditNumberWatcher implements TextWatcher {
		private EditText mEditText;
		private int mMinValue;
		private int mMaxValue;
		
		public EditNumberWatcher(EditText editText, int minValue, int maxValue) {
			mEditText = editText;
			mMinValue = minValue;
			mMaxValue = maxValue;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Validate.isValidNumber(mEditText, mMinValue, mMaxValue, true);
		}
	}

	/**
	 * Re-validates the base BSSID as a MAC address after every edit.
	 */
	private static class EditMacAddrWatcher implements TextWatcher {
		private EditText mEditText;
		
		public EditMacAddrWatcher(EditText editText) {
			mEditText = editText;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Validate.isMacAddress(mEditText, true);
		}
	}

	/**
	 * Marks the AP name field when it is left empty.
	 */
	private static class RequiredTextWatcher implements TextWatcher {
		private EditText mEditText;
		
		public RequiredTextWatcher(EditText editText) {
			mEditText = editText;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Validate.hasText(mEditText);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit_ap_config_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cancel finishes without saving. Done saves and finishes only when every check passes;
		// otherwise it stays open and shows a toast.
		boolean handled = true;
		
		switch (item.getItemId()) {
			case R.id.actionCancel:
				finishActivity();
				break;
	
			case R.id.actionDone:
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    // With no view in focus there is no keyboard to hide.
			    View focus = getActivity().getCurrentFocus();
			    if (focus != null) {
			    	imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			    }
			    if (validateAllInputs()) {
			    	saveChanges();
			    	finishActivity();
			    } else {
			    	Toast.makeText(getActivity(), mCorrectErrorsToast, Toast.LENGTH_SHORT).show();
			    }
			    break;
	
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	/**
	 * Checks run in order: the name, then each row's two fields, then overlaps. It stops at the
	 * first failure, so rows after a failing one are not checked on that pass. Overlap checks
	 * start only once every field has passed.
	 */
	private boolean validateAllInputs() {
		EditText editText = (EditText)mView.findViewById(R.id.apConfigName);
		if (!Validate.hasText(editText)) {
			return false;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getItem(i);
			editText = (EditText)view.findViewById(R.id.bssConfigBaseBSSID);
			if (!Validate.isMacAddress(editText, true)) {
				return false;
			}
			editText = (EditText)view.findViewById(R.id.bssConfigCount);
			if (!Validate.isValidNumber(editText, MIN_RANGE_COUNT, MAX_RANGE_COUNT, true)) {
				return false;
			}
		}
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getItem(i);
			if (!validateRange(view)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Compares this row only with rows above it in the list, because the loop stops on reaching
	 * the row itself. It then compares it with stored ranges that overlap it, skipping those owned
	 * by the AP being edited.
	 */
	private boolean validateRange(View inputView) {
	    EditText inputBaseField = (EditText)inputView.findViewById(R.id.bssConfigBaseBSSID);
	    // A row whose own fields are in error is not checked for overlap; it already fails
	    // validation.
	    if (inputBaseField.getError() != null) {
	    	return false;
	    }
        String inputBSS = inputBaseField.getText().toString().trim();
        EditText inputCountField = (EditText)inputView.findViewById(R.id.bssConfigCount);
        if (inputCountField.getError() != null) {
        	return false;
        }
        Integer inputCount = Integer.parseInt(inputCountField.getText().toString());
        BSSRange inputRange = new BSSRange(null, new BSSKeys(inputBSS), inputBSS, inputCount);

      	int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
    		View otherView = mAdapter.getItem(i);
        	if (otherView == inputView) {
        		break;
        	}
    	    EditText otherBaseField = (EditText)otherView.findViewById(R.id.bssConfigBaseBSSID);
        	// Other rows with errors cannot be parsed into a range, so they are left out of the
        	// comparison.
        	if (otherBaseField.getError() != null) {
        		continue;
        	}
        	String otherBSS = otherBaseField.getText().toString().trim();
            EditText otherCountField = (EditText)otherView.findViewById(R.id.bssConfigCount);
            if (otherCountField.getError() != null) {
            	continue;
            }
            Integer otherCount = Integer.parseInt(otherCountField.getText().toString());
            BSSRange range = new BSSRange(null, new BSSKeys(otherBSS), otherBSS, otherCount);
            if (!validateNoOverlap(inputBaseField, inputCountField, inputRange, range)) {
            	return false;
            }
        }
        
        // check this range against existing APs
        for (BSSRange range : mWiFiData.getOverlapList(inputRange)) {
        	// skip ranges belonging to the AP being edited
        	if (range.ap == mAP) {
        		continue;
        	}
        	if (!validateNoOverlap(inputBaseField, inputCountField, inputRange, range)) {
        		return false;
        	}
        }
        
        return true;
	}
	
	/**
	 * Ranges are inclusive key spans from base to base+count-1. If the input's base lies inside
	 * the other span, the error goes on the base field; any other intersection marks the count
	 * field. For example, another range with base key 10 and count 4 covers 10..13. An input with
	 * base 12 fails on its base field. An input with base 8 and count 3 ends at 10 and fails on
	 * its count field. An input with base 8 and count 2 ends at 9 and passes.
	 */
	private boolean validateNoOverlap(EditText inputBaseField, EditText inputCountField, BSSRange inputRange, BSSRange otherRange) {
    	// allow overlap of ranges from auto-configured APs
    	if ((otherRange.ap != null) && !otherRange.ap.isUserConfigured()) {
    		return true;
    	}
    	
    	// ranges with different OUIs cannot overlap
    	if (inputRange.keys.ouiKey != otherRange.keys.ouiKey) {
    		return true;
    	}
    	
    	boolean valid = true;
	    int otherLast = otherRange.keys.bssKey + otherRange.count - 1;
        if ((inputRange.keys.bssKey >= otherRange.keys.bssKey) && (inputRange.keys.bssKey <= otherLast)) {
            String errorMsg = getOverlapErrorMsg(otherRange);
            inputBaseField.setError(errorMsg);
            valid = false;
        } else {
            int inputLast = inputRange.keys.bssKey + inputRange.count - 1;
	        if (((inputLast >= otherRange.keys.bssKey) && (inputLast <= otherLast)) ||
	        		((otherRange.keys.bssKey >= inputRange.keys.bssKey) && (otherRange.keys.bssKey <= inputLast)) ||
	        		((otherLast >= inputRange.keys.bssKey) && (otherLast <= inputLast))) {
	            String errorMsg = getOverlapErrorMsg(otherRange);
	            inputCountField.setError(errorMsg);
	            valid = false;
	        }
        }

        return valid;
	}
	
	/**
	 * Produces the overlap label, then the owning AP's name when there is one, then the BSSID and
	 * count. Ranges from other rows of this form have no AP, so their message has no name.
	 */
	private String getOverlapErrorMsg(BSSRange otherRange) {
        String errorMsg = mOverlappedRangeLabel + ":  ";
        if (otherRange.ap != null) {
        	errorMsg += otherRange.ap.getName() + ", ";
        }
        errorMsg += otherRange.bssid + ", " + otherRange.count;

        return errorMsg;
	}
	
	/**
	 * Reads the UI first, then creates or renames the AP, then replaces its ranges only when they
	 * differ, and finally applies the vendor and auto-range flag. changesMade decides whether the
	 * AP is marked user-configured and the list change is announced. A change to the auto-range
	 * flag alone does not set it.
	 */
	private void saveChanges() {
		boolean changesMade = false;
		
		fillFieldsFromUI();
		
		if (mAP == null) {
			changesMade = true;
			mAP = new AP(mAPName);
			mAP.setUserConfigured(true);
			mWiFiData.addAP(mAP);
		} else if (!mAPName.equals(mAP.getName())) {
			changesMade = true;
			mAP.setName(mAPName);
			mAP.setUserConfigured(true);
		}
		
        boolean rangesChanged = false;
        // The lists are compared position by position with equals, so the same ranges in a
        // different order count as a change.
        List<BSSRange> oldRangeList = mAP.getBSSRangeList();
        if (oldRangeList.size() == mBSSRangeList.size()) {
            int i = 0;
            for (BSSRange range : oldRangeList) {
            	if (!range.equals(mBSSRangeList.get(i++))) {
            		rangesChanged = true;
            		break;
            	}
            }
        } else {
            rangesChanged = true;
        }

    	if (rangesChanged) {
    		changesMade = true;
    		// The AP's old ranges leave WiFiData before any new range is inserted, so they never
    		// show up in the overlap lists below and are not trimmed as if they belonged to
    		// another AP.
    		for (BSSRange range : oldRangeList) {
           		mWiFiData.removeRange(range);
    		}
    		mAP.clearRangeList();
    		// Collects every AP whose ranges are cut or removed, plus the edited AP, so their BSSs
    		// can be reassigned once all ranges are in place.
    		HashSet<AP> affectedAPSet = new HashSet<AP>();
    		affectedAPSet.add(mAP);
    		for (BSSRange range : mBSSRangeList) {
    			List<BSSRange> overlapList = mWiFiData.getOverlapList(range);
    			for (BSSRange overlap : overlapList) {
    				affectedAPSet.add(overlap.ap);
    				// Example: an existing range with key 5 and count 10 (5..14) and a new range
    				// with key 8 and count 3. The existing base is lower, so its count becomes
    				// 8-5=3 and it covers 5..7.
    				if (overlap.keys.bssKey < range.keys.bssKey) {
    					// adjust existing range to remove overlap
    					overlap.count = range.keys.bssKey - overlap.keys.bssKey;
    				} else if (overlap.keys.bssKey + overlap.count > range.keys.bssKey + range.count) {
    					// remove existing range and add trailing part as a new range
    					mWiFiData.removeRange(overlap);
    					int oldBSSKey = overlap.keys.bssKey;
    					overlap.keys.bssKey = range.keys.bssKey + range.count;
    					overlap.count -= (overlap.keys.bssKey - oldBSSKey);
    					mWiFiData.insertBSSRange(overlap);
    				} else {
    					// remove the entire overlapping range
    					mWiFiData.removeRange(overlap);
    				}
    			}
    			// The range gets its owner before it is inserted, so later overlap checks can tell
    			// which AP it belongs to.
    			range.ap = mAP;
    			mAP.addBSSRange(range);
    			mWiFiData.insertBSSRange(range);
    		}
    		
    		// reassign BSSs to other applicable APs
    		for (AP ap : affectedAPSet) {
     			// Every BSS of an affected AP is detached and placed again, so each one lands in
     			// whichever range now covers it.
     			List<BSS> bssList = ap.removeAllBSSs();
        		for (BSS bss : bssList) {
           			mWiFiData.reassignBSS(bss);
        		}
    		}
    		
    		// remove empty, auto-configured APs, else update
			for (AP ap : affectedAPSet) {
				// An AP left with no active BSS is dropped only when it was auto-configured.
				// User-configured APs are kept even when empty.
				if (ap.getActiveBSSCount() == 0) {
					if (!ap.isUserConfigured()) {
						mWiFiData.removeAP(ap);
					}
				} else {
					ap.updateDynamicData();
				}
			}
    	}
    	
    	// mAPVendor comes from fillFieldsFromUI here, so it is trimmed text and never null.
    	if (!mAPVendor.equals(mAP.getVendor())) {
    		changesMade = true;
    		// A cleared vendor field is filled from the first range's BSSID, which comes from the
    		// sorted list.
    		if ((mAPVendor.length() == 0) && mBSSRangeList.size() != 0) {
    			mAPVendor = OUI.getVendor(mBSSRangeList.get(0).bssid);
    		}
    		mAP.setVendor(mAPVendor);
    	}
    	
    	if (mAPAutoRangeEnabled != mAP.isAutoRangingEnabled()) {
    		mAP.setAutoRangingEnabled(mAPAutoRangeEnabled);
    	}
    	
    	if (changesMade) {
    		mAP.setUserConfigured(true);
    		mWiFiData.notifyAPListChange();
    	}
	}
	
	/**
	 * Called only after validateAllInputs has succeeded, so every count field holds a number that
	 * parseInt can read.
	 */
	private void fillFieldsFromUI() {
		mAPName = ((EditText)mView.findViewById(R.id.apConfigName)).getText().toString().trim();
		mAPVendor = ((EditText)mView.findViewById(R.id.apConfigVendor)).getText().toString().trim();
		mAPAutoRangeEnabled = ((CheckBox)mView.findViewById(R.id.apConfigAutoRange)).isChecked();
		mBSSRangeList = new ArrayList<BSSRange>();
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getItem(i);
			String baseBSSID = ((EditText)view.findViewById(R.id.bssConfigBaseBSSID)).getText().toString().trim();
			int bssCount = Integer.parseInt(((EditText)view.findViewById(R.id.bssConfigCount)).getText().toString());
			mBSSRangeList.add(new BSSRange(null, new BSSKeys(baseBSSID), baseBSSID, bssCount));
		}
		// Sorting gives the new ranges a fixed order for the comparison with the AP's stored list
		// and for the vendor lookup.
		Collections.sort(mBSSRangeList);
	}
	
	private void finishActivity() {
		// getActivity returns null once the fragment is detached, so there may be nothing to
		// finish.
		Activity activity = getActivity();
	    if (activity != null) {
	    	activity.finish();
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the raw name and vendor text and rebuilds mBSSRangeList from the rows, so
		// onCreate can restore edits that were never saved.
		super.onSaveInstanceState(outState);
		
		outState.putString(KEY_AP_ID, mIdBSSID);
		outState.putString(KEY_AP_NAME,((EditText)mView.findViewById(R.id.apConfigName)).getText().toString());
		outState.putString(KEY_AP_VENDOR,((EditText)mView.findViewById(R.id.apConfigVendor)).getText().toString());
		
		mBSSRangeList = new ArrayList<BSSRange>();
    	int size = mAdapter.getCount();
    	for (int i = 0; i < size; i++) {
    		View view = mAdapter.getItem(i);
    		String baseBSSID = ((EditText)view.findViewById(R.id.bssConfigBaseBSSID)).getText().toString().trim();
    		int bssCount = 1;
    		try {
    			bssCount = Integer.parseInt(((EditText)view.findViewById(R.id.bssConfigCount)).getText().toString());
    		} catch (NumberFormatException e) {
    			// keep the default count when the field does not hold a number
    		}
    		// No keys: the rows are rebuilt from bssid and count alone, and a new row's BSSID is empty.
    		mBSSRangeList.add(new BSSRange(null, null, baseBSSID, bssCount));
    	}
    	outState.putSerializable(KEY_RANGE_LIST, mBSSRangeList);
	}
}
