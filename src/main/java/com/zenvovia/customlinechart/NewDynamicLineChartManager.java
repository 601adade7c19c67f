package com.zenvovia.customlinechart;
import com.github.mikephil.charting.charts.LineChart; import com.zenvovia.netmsg.bean.DeviceData; import java.util.List; import java.util.Map;
public class NewDynamicLineChartManager {
    public NewDynamicLineChartManager(LineChart chart, Map<String, Integer> colors) { }
    public void setYAxis(float max, float min, int labelCount) { }
    public void setDescription(String s) { }
    public void addEntry(List<DeviceData> list, Map<String, Integer> selected) { }
}
