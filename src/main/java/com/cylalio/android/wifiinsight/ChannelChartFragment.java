/*
 * Shows a stacked bar chart of channel use. For each channel in the chosen band, one segment
 * counts the APs or BSSs on that channel and the other counts those on the channels in its overlap
 * list. onCreateView builds and configures the BarChartView and computes the first bars. setBand
 * sets the channel limits and x labels, and onChannelDataUpdate rebuilds the bars from
 * ChannelInfo's list within those limits using the stats type. Both setBand and
 * onChannelDataUpdate write to the chart view, so they need it to exist between onCreateView and
 * onDestroyView.
 */
package com.cylalio.android.wifiinsight;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelChartFragment extends Fragment {
    private BarChartView mChartView;
    private Paint []mPaints;
	private int mLowestChannel;
	private int mHighestChannel;
	private int mStatsType;
	
	public void setBand(int band) {
		// the 5 GHz value selects the channels above 14, anything else the channels 1 to 14
		if (band != ChannelInfo.ALL_5_GHZ_CHANNELS) {
			mLowestChannel  = ChannelInfo.MIN_2_4_CHANNEL;
			mHighestChannel = ChannelInfo.MAX_2_4_CHANNEL;
		} else {
			mLowestChannel  = 15;
			mHighestChannel = Integer.MAX_VALUE;
		}

		List<ChannelInfo> channelList = ChannelInfo.getChannelList();
	    // Sorting lets the loop stop at the first channel above the limit and keeps the labels in
	    // the same order as the bars built by onChannelDataUpdate. setBand changes only the
	    // labels; the bars follow on the next data update.
	    Collections.sort(channelList);
	    
	    ArrayList<String> barLabelList = new ArrayList<String>();
	    for (ChannelInfo channelInfo : channelList) {
	    	if (channelInfo.number > mHighestChannel)
	    		break;
	    	else if (channelInfo.number < mLowestChannel)
	    		continue;

	    	barLabelList.add(Integer.toString(channelInfo.number));
	    }

	    mChartView.setXAxisLabels(barLabelList.toArray(new String[barLabelList.size()]));
	}
	
	public void setStatsType(int statsType) {
		mStatsType = statsType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mChartView = (BarChartView)inflater.inflate(R.layout.channel_chart_item, container, false);
    	Resources res = getResources();

        // Index 0 colours the on-channel segment and index 1 the overlap segment, matching the
        // stats arrays and the legend order.
        mPaints = new Paint[2];
    	mPaints[0] = new Paint();
    	mPaints[0].setColor(res.getColor(R.color.ch_chart_tuned_color));
    	mPaints[1] = new Paint();
    	mPaints[1].setColor(res.getColor(R.color.ch_chart_overlapped_color));
    	    	
    	float    labelSize = res.getDimension(R.dimen.chart_label_font_size);
    	float    axisWidth = res.getDimension(R.dimen.chart_axis_stroke_width);
        String xAxisTitle = res.getString(R.string.ch_chart_x_title);
        String yAxisTitle = res.getString(R.string.ch_chart_y_title);
        
        // The chart starts counting APs on the 1 to 14 band.
        setStatsType(WiFiMainActivity.TYPE_ACCESS_POINT);
        setBand(ChannelInfo.ALL_2_4_GHZ_CHANNELS);

        // The y labels 0 to 30 match the y range below; bar widths come from the number of bars,
        // not from the x range.
        mChartView.setYAxisLabels(new String[]{"0", "10", "20", "30"});
    	mChartView.setCenterXLabels(true);
    	mChartView.setRanges(0, 100, 0, 30);
    	mChartView.setTitles(xAxisTitle, yAxisTitle);
    	mChartView.setAxisPaint(axisWidth, res.getColor(R.color.ch_chart_axis_color));
    	// The label and axis paints are set here, before the view is returned and sized, because
    	// onSizeChanged lays out nothing without them.
    	mChartView.setLabelPaint(labelSize, res.getColor(R.color.ch_chart_label_color));
    	
        Paint bgPaint = new Paint();
    	bgPaint.setColor(res.getColor(R.color.ch_chart_bg_color));
		mChartView.setBackgroundPaint(bgPaint);
	
        String legendLabels[] = new String[]{
       		res.getString(R.string.ch_chart_legend_tuned),
       		res.getString(R.string.ch_chart_legend_overlapping)
        };
    	mChartView.setLegend(mPaints, legendLabels);

    	onChannelDataUpdate();
        return mChartView;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	mChartView = null;
    }
    
    public void onChannelDataUpdate() {
		List<ChannelInfo> channelList = ChannelInfo.getChannelList();
		Collections.sort(channelList);
    	
		ArrayList<float []> statsList = new ArrayList<float[]>();

    	for (ChannelInfo chInfo : channelList) {
    		if (chInfo.number < mLowestChannel)
    			continue;
    		else if (chInfo.number > mHighestChannel)
    			break;

    		float stats[];
    		// The service type counts BSSs, and any other value counts APs.
    		if (mStatsType == WiFiMainActivity.TYPE_SERVICE)
    			stats = calculateStatsByBSS(chInfo);
    		else
    			stats = calculateStatsByAP(chInfo); 
   			statsList.add(stats);
    	}
    	
    	// mPaints is set only in onCreateView, so bars are pushed only after the chart has been
    	// configured.
    	if (mPaints != null)
    	    mChartView.setChartData(statsList.toArray(new float[statsList.size()][]), mPaints);
    }

	/**
	 * For example, a channel with 3 APs whose overlapping channels hold 2 and 4 APs gives {3, 6}.
	 * An AP is counted once for each overlapping channel it appears on.
	 */
	private float[] calculateStatsByAP(ChannelInfo chInfo) {
		float stats[] = new float[2];

		stats[0] = chInfo.getOnChannelAPs().size();
		
		for (ChannelInfo.OverlapInfo oInfo : chInfo.getOverlapList()) {
			stats[1] += oInfo.channelInfo.getOnChannelAPs().size();
		}

		return stats;
	}
	
	private float[] calculateStatsByBSS(ChannelInfo chInfo) {
		float stats[] = new float[2];
		stats[0] = chInfo.getOnChannelBSSs().size();
		
		for (ChannelInfo.OverlapInfo oInfo : chInfo.getOverlapList()) {
			stats[1] += oInfo.channelInfo.getOnChannelBSSs().size();
		}

		return stats;
	}
}
