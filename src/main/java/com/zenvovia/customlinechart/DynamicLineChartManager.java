package com.zenvovia.customlinechart;
import com.github.mikephil.charting.charts.LineChart;
public class DynamicLineChartManager {
    public DynamicLineChartManager(LineChart chart, String name, int color, String label) { }
    public void setYAxis(float max, float min, int labelCount) { }
    public void addEntry(int value, String time) { }
}
