/*
 * Keeps one LineDataSet on a chart and appends a point per reading. The times list is shared with
 * MarkerViews by reference, so the marker finds each point's time at the same index.
 */
package com.zenvovia.customlinechart;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zenvovia.R;
import com.zenvovia.smallactivity.MarkerViews;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时折线图：每条数据追加一个点，采集时间作为 X 轴标签，点击折线由 MarkerViews 显示时间和数值。
 */
public class DynamicLineChartManager {
    private final LineChart lineChart;
    private final LineDataSet lineDataSet;
    private final List<String> times = new ArrayList<>();

    public DynamicLineChartManager(LineChart chart, String name, int color, String label) {
        lineChart = chart;
        lineDataSet = new LineDataSet(new ArrayList<Entry>(), name);
        lineDataSet.setColor(color);
        lineChart.setData(new LineData(lineDataSet));
        lineChart.getDescription().setText(label);
        lineChart.setMarker(new MarkerViews(chart.getContext(), R.layout.layout_marker_view, chart, times));
    }

    public void setYAxis(float max, float min, int labelCount) {
        YAxis axis = lineChart.getAxisLeft();
        axis.setAxisMaximum(max);
        axis.setAxisMinimum(min);
        // With force false, the library may adjust the label count for round steps instead of
        // drawing exactly labelCount labels.
        axis.setLabelCount(labelCount, false);
    }

    public void addEntry(int value, String time) {
        times.add(time);
        // The X value is the entry count before adding, so the nth reading gets x = n-1 and its
        // time at times.get(n-1). Index 0 is the only dataset.
        lineChart.getLineData().addEntry(new Entry(lineDataSet.getEntryCount(), value), 0);
        // Recomputes the data bounds so that invalidate draws the new point within range.
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }
}
