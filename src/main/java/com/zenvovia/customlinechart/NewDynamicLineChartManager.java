/*
 * Redraws a history chart from a list of DeviceData, with one line per selected metric. Each call
 * replaces the whole LineData, so nothing from earlier calls remains; X values are list indices
 * and Y values come from value().
 */
package com.zenvovia.customlinechart;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zenvovia.netmsg.bean.DeviceData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 历史数据折线图：每个选中的指标一条线，颜色取构造时给的颜色表。
 */
public class NewDynamicLineChartManager {
    /** 与 HistoryDataActivity.items 同名同序，线按此顺序加入 */
    private static final String[] NAMES = {"负氧离子", "温度", "湿度", "甲醛", "二氧化碳", "TVOC", "PM1", "PM2.5", "PM10"};
    private final LineChart lineChart;
    private final Map<String, Integer> colors;

    public NewDynamicLineChartManager(LineChart chart, Map<String, Integer> colors) {
        lineChart = chart;
        this.colors = colors;
    }

    public void setYAxis(float max, float min, int labelCount) {
        YAxis axis = lineChart.getAxisLeft();
        axis.setAxisMaximum(max);
        axis.setAxisMinimum(min);
        axis.setLabelCount(labelCount, false);
    }

    public void setDescription(String s) {
        lineChart.getDescription().setText(s);
    }

    /**
     * Only the keys of selected are read, and lines follow NAMES order whatever the map's order.
     * With PM2.5 and 温度 selected, there are two sets, 温度 first, each with list.size() points at x
     * 0, 1, 2 and so on.
     */
    public void addEntry(List<DeviceData> list, Map<String, Integer> selected) {
        LineData lineData = new LineData();
        for (String name : NAMES) {
            if (!selected.containsKey(name)) continue;
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                entries.add(new Entry(i, value(list.get(i), name)));
            }
            LineDataSet set = new LineDataSet(entries, name);
            // colors must hold every selected name, because the Integer is unboxed here.
            set.setColor(colors.get(name));
            lineData.addDataSet(set);
        }
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Maps a display name to its getter and unboxes the Float, so a null reading would throw. PM10
     * is served by the default branch.
     */
    private static float value(DeviceData d, String name) {
        switch (name) {
            case "负氧离子": return d.getAnion();
            case "温度": return d.getTemperature();
            case "湿度": return d.getHumidity();
            case "甲醛": return d.getRainfall(); // 甲醛存放在 Rainfall
            case "二氧化碳": return d.getCarbonDioxide();
            case "TVOC": return d.getTVOC();
            case "PM1": return d.getPm1();
            case "PM2.5": return d.getPm25();
            default: return d.getPm10();
        }
    }
}
