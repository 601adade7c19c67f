package com.zenvovia.smallactivity;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenvovia.R;

import java.util.List;

/**
 * Marker showing the X label and data set 0's Y value at the highlighted point's index.
 */
public class MarkerViews extends MarkerView {

    LineChart lineChart;
    List<String> xvalue;

    /**
     * xvalue is indexed by entry position in data set 0, so it needs at least as many labels as
     * that set has entries.
     */
    public MarkerViews(Context context, int layoutResource, LineChart lineChart, List<String> xvalue) {
        super(context, layoutResource);
        this.lineChart = lineChart;
        this.xvalue = xvalue;
    }

    public MarkerViews(Context context, int layoutResource) {
        super(context, layoutResource);
        this.lineChart = lineChart;
        this.xvalue = xvalue;
    }


    /**
     * Field initializers run after super() has inflated the layout, so LabText can be found here.
     */
    private TextView ThisLabText = findViewById(R.id.LabText);
    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        LineData lineData = lineChart.getLineData();
        //获取第一条折线图
        LineDataSet first = (LineDataSet) lineData.getDataSetByIndex(0);
//获取第二条折线图
        LineDataSet second = (LineDataSet) lineData.getDataSetByIndex(1);
        int position = highlight.getDataSetIndex();
        // The index is the entry's place in the line that was touched; label and value are read
        // at that index, the value from data set 0.
        int yindex = ((LineDataSet) lineData.getDataSetByIndex(position)).getEntryIndex(e);
        Entry first_entry = first.getEntryForIndex(yindex);


        Log.i("x,y轴", "/" + yindex + "/" + position);
        ThisLabText.setText("时间："+ xvalue.get(yindex) + "\n" + "当前数据为：" + first_entry.getY());


        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {

        // Centres the marker above the point, e.g. a 200x80 view is offset by (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
