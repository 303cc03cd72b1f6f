/*
 * Fills a spinner with an all-channels item, the two band items, and one labelled item per channel
 * registered at build time. It reports a changed selection to the host activity's
 * onChannelSelected.
 */
package com.cylalio.android.wifiinsight;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelSpinnerFragment extends SpinnerFragment<ChannelSpinnerFragment.SpinnerItem>
{
    public static class SpinnerItem implements Comparable<SpinnerItem>
    {
        private String mName;
        private int mNumber;

        private SpinnerItem(String name, int number)
        {
            mName = name;
            mNumber = number;
        }

        @Override
        public String toString()
        {
            return mName;
        }

        @Override
        public int compareTo(SpinnerItem another)
        {
            // Subtraction ordering puts the codes first: ALL_CHANNELS -3, then 2.4 GHz -2, then 5
            // GHz -1, then channels 1, 2, and so on.
            return mNumber - another.mNumber;
        }
    }

    /**
     * Starts at 0, which matches none of the preset items, so the first real selection is
     * reported.
     */
    private int mCurrentSelection;

    @Override
    public int getResourceId()
    {
        return R.id.channelSpinner;
    }

    @Override
    public List<SpinnerItem> buildSpinnerList()
    {
        ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
        Resources res = getResources();
        items.add(new SpinnerItem(res.getString(R.string.all_channels), ChannelInfo.ALL_CHANNELS));
        items.add(new SpinnerItem(res.getString(R.string.str_2_4_ghz), ChannelInfo.ALL_2_4_GHZ_CHANNELS));
        items.add(new SpinnerItem(res.getString(R.string.str_5_ghz), ChannelInfo.ALL_5_GHZ_CHANNELS));
        String channel = res.getString(R.string.channel_label);
        // Any channel registered later by an unknown-number lookup appears only when the list is
        // rebuilt.
        for (ChannelInfo info : ChannelInfo.getChannelList())
        {
            int number = info.number;
            items.add(new SpinnerItem(channel + ' ' + number, number));
        }

        Collections.sort(items);
        return items;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        SpinnerItem item = (SpinnerItem) mSpinner.getItemAtPosition(position);
        int channel = item.mNumber;
        // Comparing numbers stops a re-selection of the same item from reporting twice.
        if (channel != mCurrentSelection)
        {
            mCurrentSelection = channel;
            ((SelectionCallback) getActivity()).onChannelSelected(channel);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Does nothing before the adapter exists. An unknown value falls back to position 0, which
     * after sorting is the all-channels item.
     */
    public void setSelection(int channelOfInterest)
    {
        if (mAdapter != null)
        {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; ++i)
            {
                SpinnerItem item = mAdapter.getItem(i);
                if (item.mNumber == channelOfInterest)
                {
                    mSpinner.setSelection(i);
                    return;
                }
            }

            mSpinner.setSelection(0);
        }
    }
}
