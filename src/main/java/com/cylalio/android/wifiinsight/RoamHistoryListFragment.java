package com.cylalio.android.wifiinsight;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * List of roam history entries; each row is colored by its BSS, and entries with no BSS are shown
 * as disconnected.
 */
public class RoamHistoryListFragment extends ListFragment {
   private RoamEntryAdapter mAdapter;
   
   private String mDisconnectedString;
   private String mUnknownLabel;
   private String mChannelLabel;
   private int mDisconnectedBackgroundColor;
   private int mLightTextColor;
   private int mDarkTextColor;
   private int[] mColors;
   private String mMHzLabel;
   private DateFormat mDateFormat;
   /**
    * Fixed 24-hour pattern, independent of locale, so the time part always has the same width.
    */
   @SuppressLint("SimpleDateFormat")
   private DateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // save Resources which we will need often in our adapter
      
      Resources res = getResources();
      mDisconnectedString = res.getString(R.string.disconnected);
      mChannelLabel = res.getString(R.string.channel_label);
      mUnknownLabel = res.getString(R.string.unknown);
      mMHzLabel = res.getString(R.string.mhz_label);
      mDisconnectedBackgroundColor = res.getColor(R.color.roam_history_disconnected);
      mLightTextColor = res.getColor(R.color.roam_history_light_text);
      mDarkTextColor = res.getColor(R.color.roam_history_dark_text);
      
      // Create custom adapter to attach fragment's list of RoamEntry objects
      
      mAdapter = new RoamEntryAdapter(WiFiData.get(getActivity()).getRoamHistory());
      setListAdapter(mAdapter);
   }
   
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      
      // Created here rather than in onCreate because it needs the activity's locale settings;
      // getView relies on it being set.
      mDateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
      
      // save a reference to the colors array so that we can map BSS colors into
      // the table
      
      mColors = ((ColorCallback)getActivity()).getColors();
   }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id) {
      // Get the selected roam entry
      RoamEntryAdapter adapter = (RoamEntryAdapter)getListAdapter();
      RoamEntry entry = adapter.getItem(position);
      
      // Notify the containing activity that a roam entry was selected
      SelectionCallback callback = (SelectionCallback)getActivity();
      callback.onBSSSelected(entry.getBSS());
   }

   /**
    * Replace the adapter contents with the current roam history.
    */
   public void updateHistory() {
      // Clears and refills the same adapter so the list keeps its adapter and scroll state.
      mAdapter.clear();
      mAdapter.addAll(WiFiData.get(getActivity()).getRoamHistory());
   }
   
   /**
    * Overridden by the narrow subclass to switch the date column to its compact form.
    */
   protected boolean isNarrow() {return false;}
   
   private class RoamEntryAdapter extends ArrayAdapter<RoamEntry> {
      public RoamEntryAdapter(ArrayList<RoamEntry> entries) {
         // Resource id 0 is never inflated because getView supplies its own layout.
         super(getActivity(), 0, entries);
      }
      
      /**
       * Recycled views are fully rewritten on both branches, so colors and text from an earlier
       * row never leak through.
       */
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // if we weren't given a view, inflate one
         if (convertView == null)
            convertView = getActivity().getLayoutInflater().inflate(R.layout.roam_entry_item, null);
         
         // Configure the view for this data item
         
         RoamEntry entry = getItem(position);
         
         Date date = entry.getDate();
         BSS bss = entry.getBSS();
         SSID ssid = entry.getSSID();
        
         String infoText;
         if (bss != null) {
            // color index comes from the BSS, the color from the current colors array
            int roamBackgroundColor = mColors[bss.getColorHash() % mColors.length];
            convertView.setBackgroundColor(roamBackgroundColor);
            int textColor = Util.getTextColorForBackground(roamBackgroundColor,
                  mLightTextColor, mDarkTextColor);
            infoText = bss.getAP().getName();
            
            // set the text on the TextView associated with the TextView
            TextView roamItemDateTextView =
                  (TextView)convertView.findViewById(R.id.roam_item_date);
            roamItemDateTextView.setTextColor(textColor);
            
            // in narrow mode, show only the time for entries within the last day,
            // otherwise only the date; in wide mode show date and time
            if (isNarrow()) {
               // Example: an entry from 23 hours ago shows as "14:05:09", and one from 25 hours
               // ago shows as the date only.
               long ageMs = (new Date()).getTime() - date.getTime();
               if (ageMs < 24L * 3600L * 1000L)
                  roamItemDateTextView.setText(mTimeFormat.format(date));
               else
                  roamItemDateTextView.setText(mDateFormat.format(date));
            } else
               roamItemDateTextView.setText(
                     new StringBuilder(mDateFormat.format(date)).append(' ').
                     append(mTimeFormat.format(date)).toString());
               
            // set the text on the TextView associated with the TextView
            TextView roamItemName = (TextView)convertView.findViewById(R.id.roam_item_name);
            roamItemName.setTextColor(textColor);
            roamItemName.setText(infoText);
            
            // set text color
            TextView roamItemSsid =
                  (TextView)convertView.findViewById(R.id.roam_item_ssid);
            roamItemSsid.setTextColor(textColor);

            // set the text on the TextView associated with the TextView
            infoText = (ssid != null) ? ssid.toString() : "";
            roamItemSsid.setText(infoText);
            
            // get the channel TextView
            TextView roamItemChannel =
                  (TextView)convertView.findViewById(R.id.roam_item_channel);
            // The channel view is optional, so layouts without it are allowed.
            if (roamItemChannel != null) {
               roamItemChannel.setTextColor(textColor);
               // if we have a channel info, display it
               if (bss != null) {
                  ChannelInfo channelInfo = bss.getChannelInfo();
                  // A channel number of -1 means unknown; the frequency is then shown instead, for
                  // example "5180 MHz", if it is not -1.
                  if ((channelInfo != null) && (channelInfo.number != ChannelInfo.CHANNEL_NUMBER_UNKNOWN)) {
                     StringBuilder sb = new StringBuilder(mChannelLabel);
                     sb.append(' ').append(channelInfo.number);
                     roamItemChannel.setText(sb.toString());
                  } else if ((channelInfo == null) || (channelInfo.frequency == ChannelInfo.FREQUENCY_UNKNOWN))
                     roamItemChannel.setText(mUnknownLabel);
                  else {
                     StringBuilder sb = new StringBuilder(Integer.toString(channelInfo.frequency));
                     sb.append(' ').append(mMHzLabel);
                     roamItemChannel.setText(sb.toString());
                  }
               // otherwise, clear it
               } else
                  roamItemChannel.setText("");
            }
         // disconnected entry
         } else {
            infoText = mDisconnectedString;
            // A null BSS marks a disconnect, which gets a fixed background instead of a per-BSS
            // color.
            convertView.setBackgroundColor(mDisconnectedBackgroundColor);
            int textColor = Util.getTextColorForBackground(
                  mDisconnectedBackgroundColor, mLightTextColor, mDarkTextColor);
            
            // set the date
            TextView roamItemDateTextView =
                  (TextView)convertView.findViewById(R.id.roam_item_date);
            roamItemDateTextView.setTextColor(textColor);
            if (isNarrow()) {
               long ageMs = (new Date()).getTime() - date.getTime();
               if (ageMs < 24L * 3600L * 1000L)
                  roamItemDateTextView.setText(mTimeFormat.format(date));
               else
                  roamItemDateTextView.setText(mDateFormat.format(date));
            } else
               roamItemDateTextView.setText(
                     new StringBuilder(mDateFormat.format(date)).append(' ').
                     append(mTimeFormat.format(date)).toString());

            // set BSS name
            TextView roamItemName = (TextView)convertView.findViewById(R.id.roam_item_name);
            roamItemName.setTextColor(textColor);
            roamItemName.setText(infoText);
            
            
            // set SSID
            TextView roamItemSsid =
                  (TextView)convertView.findViewById(R.id.roam_item_ssid);
            roamItemSsid.setTextColor(textColor);
            roamItemSsid.setText((ssid != null) ? ssid.toString() : "");
            
            // clear channel
            TextView roamItemChannel =
                  (TextView)convertView.findViewById(R.id.roam_item_channel);
            if (roamItemChannel != null) {
               roamItemChannel.setTextColor(textColor);
               roamItemChannel.setText("");
            }
         }
         
         return convertView;
      }
   }
}
