package com.github.mikephil.charting.components;
import android.content.Context; import android.widget.RelativeLayout;
import com.github.mikephil.charting.data.Entry; import com.github.mikephil.charting.highlight.Highlight; import com.github.mikephil.charting.utils.MPPointF;
public class MarkerView extends RelativeLayout {
    public MarkerView(Context c, int layout) { super(c); }
    public void refreshContent(Entry e, Highlight h) { }
    public MPPointF getOffset() { return null; }
}
