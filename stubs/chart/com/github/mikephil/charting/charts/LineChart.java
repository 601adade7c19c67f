package com.github.mikephil.charting.charts;
import android.content.Context; import android.util.AttributeSet; import android.view.View;
import com.github.mikephil.charting.data.LineData;
public class LineChart extends View {
    public LineChart(Context c, AttributeSet a) { super(c, a); }
    public LineData getLineData() { return null; }
    public void clear() { }
}
