/*
 * Keeps one shared registry of Wi-Fi channels, indexed both by channel number and by centre
 * frequency. The registry is filled once when the class loads, with 2.4 GHz channels 1–14 and four
 * 5 GHz groups. Each channel records its band, width and DFS flag, plus a list of other channels
 * whose frequency spans overlap it. A lookup by number or by frequency that finds nothing
 * registers a new entry, so later lookups return that same object. Each channel also holds mutable
 * sets of the BSS and AP objects heard on it, which callers fill and replace.
 */
package com.cylalio.android.wifiinsight;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class ChannelInfo implements Comparable<ChannelInfo>
{
	public static final int CHANNEL_NUMBER_UNKNOWN = -1;
	public static final int FREQUENCY_UNKNOWN = -1;

	public static final int ALL_5_GHZ_CHANNELS = -1;
	public static final int ALL_2_4_GHZ_CHANNELS = -2;
	public static final int ALL_CHANNELS = -3;

	public static final int BAND_UNKNOWN = -1;
	public static final int BAND_2_4_GHZ = 2;
	public static final int BAND_5_GHZ = 5;

	public static final int UNKNOWN_CHANNEL_RANGE = 0;
	public static final int MIN_2_4_CHANNEL = 1;
	public static final int MAX_2_4_CHANNEL = 14;
	public static final int MIN_2_4_GHZ_FREQUENCY = 2400;
	public static final int MIN_5_GHZ_FREQUENCY = 5000;

	public final int number;
	public final int frequency;
	public final boolean isDFS;
	public final int band;
	public final int width;

	/**
	 * Pairs a neighbouring channel with the number of MHz by which the two spans overlap.
	 */
	public static class OverlapInfo
	{
		public ChannelInfo channelInfo;
		public int overlap;

		public OverlapInfo(ChannelInfo channelInfo, int overlap)
		{
			this.channelInfo = channelInfo;
			this.overlap = overlap;
		}
	}

	private static final int CHANNEL_WIDTH_UNKNOWN = 0;
	private static final int CHANNEL_WIDTH_2_4GHZ = 22;
	private static final int CHANNEL_WIDTH_5GHZ = 20;

	private static HashMap<Integer, ChannelInfo> sFrequencyMap;
	private static HashMap<Integer, ChannelInfo> sChannelMap;
	/**
	 * init runs during static initialization while sInited still holds its default false, so the
	 * guard passes and both maps are created before any lookup.
	 */
	private static boolean sInited = init();

	private HashSet<BSS> mOnChannelBSSs = new HashSet<BSS>();
	private HashSet<AP> mOnChannelAPs = new HashSet<AP>();
	private List<OverlapInfo> mOverlapList = new ArrayList<OverlapInfo>();

	private ChannelInfo(int num, int freq, int width, boolean dfs)
	{
		number = num;
		frequency = freq;
		// Band comes from frequency first, then number: getChannelInfo(200) has frequency -1 but
		// number > 14, so it is 5 GHz, while getChannelByFreq(3000) has number -1 but 3000 ≥ 2400,
		// so it is 2.4 GHz.
		if (frequency >= MIN_5_GHZ_FREQUENCY || number > MAX_2_4_CHANNEL)
			band = BAND_5_GHZ;
		else if (frequency >= MIN_2_4_GHZ_FREQUENCY || number >= MIN_2_4_CHANNEL)
			band = BAND_2_4_GHZ;
		else
			band = BAND_UNKNOWN;
		this.width = width;
		isDFS = dfs;
	}

	private static ChannelInfo addChannel(int channelNumber, int frequency, int channelWidth, boolean isDFS)
	{
		ChannelInfo info = new ChannelInfo(channelNumber, frequency, channelWidth, isDFS);
		// Entries with unknown frequency get no overlap list and stay out of the frequency map.
		if (frequency != FREQUENCY_UNKNOWN)
		{
			ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>(sFrequencyMap.values());
			for (ChannelInfo channel : channels)
			{
				// The overlap uses the new channel's width: channel 3 (2422) against channel 1
				// (2412) gives 22 - 10 = 12, but channel 6 (2437) gives 22 - 25 = -3, so no
				// overlap. Adjacent 5 GHz channels give 20 - 20 = 0, which does not count.
				int overlap = info.width - Math.abs(channel.frequency - info.frequency);
				if (overlap > 0)
				{
					info.mOverlapList.add(new OverlapInfo(channel, overlap));
					channel.mOverlapList.add(new OverlapInfo(info, overlap));
				}
			}

			// The channel enters the map only after the loop, so it is never compared with itself.
			sFrequencyMap.put(info.frequency, info);
		}

		// Frequency-only entries stay out of the number map, so getChannelList leaves them out.
		if (channelNumber != CHANNEL_NUMBER_UNKNOWN)
			sChannelMap.put(info.number, info);

		return info;
	}

	private static boolean init()
	{
		if (!sInited)
		{
			sFrequencyMap = new HashMap<Integer, ChannelInfo>();
			sChannelMap = new HashMap<Integer, ChannelInfo>();

			// Channels 1–13 step 5 MHz from 2412, ending at 2412 + 12·5 = 2472; channel 14 sits
			// apart at 2484.
			int freq = 2412;
			for (int channel = 1; channel <= 13; ++channel, freq += 5)
				addChannel(channel, freq, CHANNEL_WIDTH_2_4GHZ, false);
			addChannel(14, 2484, CHANNEL_WIDTH_2_4GHZ, false);

			// Each 5 GHz group follows frequency = 5000 + 5·channel, e.g. 36 → 5180. Only 36–48
			// are registered as non-DFS.
			for (int channel = 36, freq5 = 5180; channel <= 48; channel += 4, freq5 += 20)
				addChannel(channel, freq5, CHANNEL_WIDTH_5GHZ, false);
			for (int channel = 52, freq5 = 5260; channel <= 64; channel += 4, freq5 += 20)
				addChannel(channel, freq5, CHANNEL_WIDTH_5GHZ, true);
			for (int channel = 100, freq5 = 5500; channel <= 140; channel += 4, freq5 += 20)
				addChannel(channel, freq5, CHANNEL_WIDTH_5GHZ, true);
			for (int channel = 149, freq5 = 5745; channel <= 165; channel += 4, freq5 += 20)
				addChannel(channel, freq5, CHANNEL_WIDTH_5GHZ, true);
		}

		return true;
	}

	/**
	 * An unregistered number is added with frequency -1, a width picked by number, and the DFS
	 * flag set.
	 */
	public static ChannelInfo getChannelInfo(int channel)
	{
		ChannelInfo info = sChannelMap.get(channel);
		int width = channel > MAX_2_4_CHANNEL ? CHANNEL_WIDTH_5GHZ : CHANNEL_WIDTH_2_4GHZ;
		if (info == null)
			info = addChannel(channel, FREQUENCY_UNKNOWN, width, true);
		return info;
	}

	/**
	 * The copy's order follows the HashMap, so callers sort it if they need order.
	 */
	public static List<ChannelInfo> getChannelList()
	{
		return new ArrayList<ChannelInfo>(sChannelMap.values());
	}

	public static ChannelInfo getChannelByFreq(int freq)
	{
		ChannelInfo info = sFrequencyMap.get(freq);
		// Below 2400 MHz the width is 0, so a new entry can never gain a positive overlap of its
		// own.
		int width = freq >= MIN_5_GHZ_FREQUENCY ? CHANNEL_WIDTH_5GHZ : freq >= MIN_2_4_GHZ_FREQUENCY ? CHANNEL_WIDTH_2_4GHZ : CHANNEL_WIDTH_UNKNOWN;
		if (info == null)
			info = addChannel(CHANNEL_NUMBER_UNKNOWN, freq, width, true);
		return info;
	}

	/**
	 * Returns the live set. The clear methods swap in a new set, so a set fetched earlier keeps
	 * its old contents.
	 */
	public Set<BSS> getOnChannelBSSs()
	{
		return mOnChannelBSSs;
	}

	public boolean addOnChannelBSS(BSS bss)
	{
		return mOnChannelBSSs.add(bss);
	}

	public void clearOnChannelBSSs()
	{
		mOnChannelBSSs = new HashSet<BSS>();
	}

	public Set<AP> getOnChannelAPs()
	{
		return mOnChannelAPs;
	}

	public void clearOnChannelAPs()
	{
		mOnChannelAPs = new HashSet<AP>();
	}

	public boolean addOnChannelAP(AP ap)
	{
		return mOnChannelAPs.add(ap);
	}

	public List<OverlapInfo> getOverlapList()
	{
		return mOverlapList;
	}

	@Override
	public String toString()
	{
		return number != CHANNEL_NUMBER_UNKNOWN ? Integer.toString(number) : Integer.toString(frequency);
	}

	@Override
	public int compareTo(ChannelInfo another)
	{
		// Orders by number, so frequency-only entries (-1) sort before all numbered channels.
		return number - another.number;
	}
}
