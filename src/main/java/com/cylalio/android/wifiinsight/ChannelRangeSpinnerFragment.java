/*
 * Supplies a band-choice spinner with two items, 2.4 GHz then 5 GHz, whose values are
 * ChannelInfo's whole-band codes. The inherited selection handling reports the chosen value to the
 * host activity.
 */
package com.cylalio.android.wifiinsight;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class ChannelRangeSpinnerFragment extends EnumSpinnerFragment
{
    @Override
    public int getResourceId()
    {
        return R.id.channelRangeSpinner;
    }

    @Override
    public List<SpinnerItem> buildSpinnerList()
    {
        ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
        Resources res = getResources();
        items.add(new SpinnerItem(res.getString(R.string.str_2_4_ghz), ChannelInfo.ALL_2_4_GHZ_CHANNELS));
        items.add(new SpinnerItem(res.getString(R.string.str_5_ghz), ChannelInfo.ALL_5_GHZ_CHANNELS));
        return items;
    }
}
