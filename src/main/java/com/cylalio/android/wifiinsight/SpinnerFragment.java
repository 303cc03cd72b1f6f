/*
 * Fills a Spinner that lives in the parent container instead of creating a view of its own. A
 * subclass gives the spinner's id and the item list, and the fragment registers itself as the
 * selection listener. Subclasses must also supply the selection handling, and getAdapter exposes
 * the filled adapter.
 */
package com.cylalio.android.wifiinsight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public abstract class SpinnerFragment<T> extends Fragment implements AdapterView.OnItemSelectedListener {

   protected Spinner mSpinner;
   protected ArrayAdapter<T> mAdapter;

   public SpinnerFragment() {
      super();
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      // With no parent there is nowhere to find the spinner, so mSpinner and mAdapter stay null.
      if (parent != null) {
         mSpinner = (Spinner)parent.findViewById(getResourceId());
         mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
         mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         mSpinner.setAdapter(mAdapter);
         mAdapter.addAll(buildSpinnerList());
         mSpinner.setOnItemSelectedListener(this);
      }
      // this fragment has no view of its own
      return null;
   }

   public ArrayAdapter<T> getAdapter() {return mAdapter;}
   /**
    * Id of the Spinner to look up in the parent container, not in a layout inflated here.
    */
   public abstract int getResourceId();
   public abstract List<T> buildSpinnerList();
}
