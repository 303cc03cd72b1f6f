/*
 * Shows the currently associated BSS as a single tappable card with its AP name, SSID, channel and
 * signal strength. The background switches between associated and unassociated colours.
 * onCreateView inflates the card and caches labels and colours. onActivityCreated then draws the
 * current BSS from WiFiData. Later changes arrive through onBSSUpdate or onBSSRssiUpdate, which
 * both need the views from onCreateView. A tap forwards the remembered BSS, which may be null, to
 * the host activity.
 */
package com.cylalio.android.wifiinsight;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CurrentConnectionFragment extends Fragment implements View.OnClickListener
{
    private View mView;
    private TextView mAPNameView;
    private TextView mSSIDView;
    private TextView mChannelView;
    private RSSIView mRSSIView;
    private int mUnassocBackgroundColor;
    private int mAssocBackgroundColor;
    private String mChannelLabel;
    private String mUnknownLabel;
    private String mSignalUnitLabel;
    private String mNoSignalString;
    private String mMHzLabel;
    private String mUnassocString;
    private int mLightTextColor;
    private int mDarkTextColor;
    private BSS mCurrentBSS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // attachToRoot is false, so the fragment framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.service_signal_item, parent, false);
        mAPNameView = (TextView) mView.findViewById(R.id.bss_item_ap_name);
        mSSIDView = (TextView) mView.findViewById(R.id.bss_item_ssid);
        mChannelView = (TextView) mView.findViewById(R.id.bss_item_channel);
        mRSSIView = (RSSIView) mView.findViewById(R.id.bss_item_rssi);
        mView.setOnClickListener(this);

        // Strings and colours are read once here so repeated updates don't fetch resources again.
        Resources resources = getResources();
        mChannelLabel = resources.getString(R.string.channel_label);
        mUnknownLabel = resources.getString(R.string.unknown);
        mSignalUnitLabel = resources.getString(R.string.signal_unit_label);
        mNoSignalString = resources.getString(R.string.no_signal);
        mMHzLabel = resources.getString(R.string.mhz_label);
        mUnassocString = resources.getString(R.string.not_associated);
        mAssocBackgroundColor = resources.getColor(R.color.curr_conn_assoc);
        mUnassocBackgroundColor = resources.getColor(R.color.curr_conn_unassoc);
        mLightTextColor = resources.getColor(R.color.curr_conn_light_text);
        mDarkTextColor = resources.getColor(R.color.curr_conn_dark_text);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views exist when the first BSS is drawn.
        WiFiData data = WiFiData.get(getActivity());
        onBSSUpdate(data.getCurrentBSS());
    }

    /**
     * The host activity must implement SelectionCallback, or this cast throws ClassCastException.
     * mCurrentBSS is null while unassociated.
     */
    @Override
    public void onClick(View v)
    {
        ((SelectionCallback) getActivity()).onBSSSelected(mCurrentBSS);
    }

    public void onBSSUpdate(BSS bss)
    {
        // These defaults are what a null BSS shows: empty AP name, empty channel and the no-signal
        // text.
        ChannelInfo channelInfo = null;
        String ap = "";
        String ssid;
        int rssi = WiFiData.RSSI_UNKNOWN;
        // Stored before drawing so a tap always forwards the latest BSS.
        mCurrentBSS = bss;

        int color;
        if (bss == null)
        {
            mView.setBackgroundColor(mUnassocBackgroundColor);
            // Text colour is chosen between the light and dark colours to suit whichever
            // background was applied.
            color = Util.getTextColorForBackground(mUnassocBackgroundColor, mLightTextColor, mDarkTextColor);
            ssid = mUnassocString;
        }
        else
        {
            mView.setBackgroundColor(mAssocBackgroundColor);
            color = Util.getTextColorForBackground(mAssocBackgroundColor, mLightTextColor, mDarkTextColor);
            ap = bss.getAP().getName();
            ssid = bss.getSSID().toString();
            channelInfo = bss.getChannelInfo();
            rssi = bss.getLastRSSI();
        }

        mAPNameView.setTextColor(color);
        mSSIDView.setTextColor(color);
        mChannelView.setTextColor(color);

        mAPNameView.setText(ap);
        mSSIDView.setText(ssid);

        onBSSChannelUpdate(channelInfo);
        onBSSRssiUpdate(rssi);
    }

    /**
     * Four cases: null gives empty text, channel 6 gives "<channel label> 6", a frequency-only
     * 5300 entry gives "5300 <MHz label>", and an entry with neither gives the unknown label.
     */
    private void onBSSChannelUpdate(ChannelInfo channelInfo)
    {
        if (channelInfo == null)
            mChannelView.setText("");
        else if (channelInfo.number != ChannelInfo.CHANNEL_NUMBER_UNKNOWN)
            mChannelView.setText(mChannelLabel + ' ' + channelInfo.number);
        else if (channelInfo.frequency == ChannelInfo.FREQUENCY_UNKNOWN)
            mChannelView.setText(mUnknownLabel);
        else
            mChannelView.setText(Integer.toString(channelInfo.frequency) + ' ' + mMHzLabel);
    }

    /**
     * Public so the signal alone can be refreshed; -67 shows "-67 <unit label>", while
     * RSSI_UNKNOWN shows the no-signal text.
     */
    public void onBSSRssiUpdate(int rssi)
    {
        mRSSIView.setRSSI(rssi);
        if (rssi == WiFiData.RSSI_UNKNOWN)
            mRSSIView.setText(mNoSignalString);
        else
            mRSSIView.setText(Integer.toString(rssi) + ' ' + mSignalUnitLabel);
    }
}
