/*
 * Lists SSIDs with their strongest signal, the bands they were heard on and their count of audible
 * BSSs. Rows are built by an inner ArrayAdapter. updateList replaces the adapter's contents, and a
 * tap reports the SSID through the host activity's onSSIDSelected. Single-choice highlighting is
 * gated by isSelectionEnabled, which returns false here. While that holds, the choice mode, the
 * reselect in updateList and setSelection all do nothing.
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

public class NetworkListFragment extends ListFragment
{
    private SSIDListAdapter mAdapter;
    private String mSignalUnitLabel;
    private String mNoSignalString;
    private String mServiceCountLabel;
    private String mGHzLabel;
    private SSID mCurrentSelection;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        mSignalUnitLabel = resources.getString(R.string.signal_unit_label);
        mNoSignalString = resources.getString(R.string.no_signal);
        mServiceCountLabel = resources.getString(R.string.service_count_label);
        mGHzLabel = resources.getString(R.string.ghz_label);
        // Created in onCreate, so an updateList call that comes earlier is ignored.
        mAdapter = new SSIDListAdapter();
        setListAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (isSelectionEnabled())
        {
            ListView listView = getListView();
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    public void updateList(List<SSID> ssids)
    {
        if (mAdapter != null)
        {
            mAdapter.clear();
            mAdapter.addAll(ssids);
            mAdapter.notifyDataSetChanged();

            // Positions may shift after a refresh, so the remembered SSID is checked again.
            if (isSelectionEnabled() && mCurrentSelection != null)
            {
                setSelection(mCurrentSelection);
            }
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int pos, long id)
    {
        SSIDListAdapter adapter = (SSIDListAdapter) getListAdapter();
        // The host activity must implement SelectionCallback, or the next cast throws
        // ClassCastException.
        SSID ssid = adapter.getItem(pos);
        ((SelectionCallback) getActivity()).onSSIDSelected(ssid);
    }

    public boolean isSelectionEnabled()
    {
        return false;
    }

    /**
     * Matches by identity, so the argument must be the same object held in the list. If it is
     * absent, the first row is checked and reported to the host as a new selection. With an empty
     * list, the missing SSID stays remembered for the next update.
     */
    public void setSelection(SSID ssid)
    {
        if (isSelectionEnabled())
        {
            mCurrentSelection = ssid;
            ListView listView = getListView();
            listView.clearChoices();
            int count = mAdapter.getCount();
            for (int i = 0; i < count; ++i)
            {
                SSID cur = mAdapter.getItem(i);
                if (cur == ssid)
                {
                    listView.setItemChecked(i, true);
                    return;
                }
            }

            if (count > 0)
            {
                listView.setItemChecked(0, true);
                mCurrentSelection = mAdapter.getItem(0);
                ((SelectionCallback) getActivity()).onSSIDSelected(mCurrentSelection);
            }
        }
    }

    /**
     * Passes 0 as the layout id because getView inflates its own row layout. As an inner class it
     * reads the fragment's cached labels.
     */
    private class SSIDListAdapter extends ArrayAdapter<SSID>
    {
        public SSIDListAdapter()
        {
            super(getActivity(), 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            // A recycled row is reused, and only a missing one is inflated.
            if (v == null)
                v = getActivity().getLayoutInflater().inflate(R.layout.network_info_item, null);

            SSID ssid = getItem(position);

            TextView nameView = (TextView) v.findViewById(R.id.ssidInfoSSID);
            nameView.setText(ssid.toString());

            RSSIView rssiView = (RSSIView) v.findViewById(R.id.ssidInfoRSSI);
            // Signal, band and count views are filled only when the row contains them.
            if (rssiView != null)
            {
                int rssi = ssid.getMaxRSSI();
                rssiView.setRSSI(rssi);
                if (rssi != WiFiData.RSSI_UNKNOWN)
                    rssiView.setText(Integer.toString(rssi) + ' ' + mSignalUnitLabel);
                else
                    rssiView.setText(mNoSignalString);
            }

            TextView bandView = (TextView) v.findViewById(R.id.ssidInfoBands);
            if (bandView != null)
            {
                // Heard on both bands gives "2.4, 5 <GHz label>", only 5 GHz gives "5 <GHz
                // label>", and neither gives empty text with no unit.
                StringBuilder strBldr = new StringBuilder();
                if (ssid.heardOn2p4GHz())
                    strBldr.append("2.4");
                if (ssid.heardOn5GHz())
                {
                    if (strBldr.length() > 0)
                        strBldr.append(", 5");
                    else
                        strBldr.append('5');
                }

                if (strBldr.length() > 0)
                    strBldr.append(" " + mGHzLabel);
                bandView.setText(strBldr.toString());
            }

            TextView bssCountView = (TextView) v.findViewById(R.id.ssidInfoBSSCount);
            // Shows, for example, "<label>:  3", with two spaces after the colon.
            if (bssCountView != null)
                bssCountView.setText(mServiceCountLabel + ":  " + ssid.getAudibleBSSCount());

            return v;
        }
    }
}
