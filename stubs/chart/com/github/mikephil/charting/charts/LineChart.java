package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served): keeps its LineData, draws
 * each data set as a plain polyline (X over data set 0's range, Y over the left axis range) and
 * nothing more; a touch highlights the nearest entry of data set 0, refreshes the marker and
 * draws it at that point.
 */
public class LineChart extends View {
    private LineData mData;
    private MarkerView mMarker;
    private Entry mHighlighted;
    private final YAxis mAxisLeft = new YAxis();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
    }

    public void setData(LineData data) { mData = data; mHighlighted = null; invalidate(); }
    public LineData getLineData() { return mData; }
    public void clear() { mData = null; mHighlighted = null; invalidate(); }
    /**
     * The library recomputes axis ranges here.
     */
    public void notifyDataSetChanged() { } // nothing is cached from the data
    public YAxis getAxisLeft() { return mAxisLeft; }
    public Description getDescription() { return mDescription; }
    public void setMarker(MarkerView marker) { mMarker = marker; }
    public MarkerView getMarker() { return mMarker; }

    private float px(float x) {
        LineDataSet first = mData.getDataSetByIndex(0);
        float min = first.getEntryForIndex(0).getX();
        float max = first.getEntryForIndex(first.getEntryCount() - 1).getX();
        return max == min ? getWidth() / 2f : (x - min) / (max - min) * getWidth();
    }

    /**
     * Scales by the left-axis range exactly as set; the library derives the range from the data
     * when none is set.
     */
    private float py(float y) {
        float min = mAxisLeft.getAxisMinimum();
        return getHeight() - (y - min) / (mAxisLeft.getAxisMaximum() - min) * getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike the library, no axes, grid, labels, legend or value circles are drawn.
        if (mData == null) return;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            LineDataSet set = mData.getDataSetByIndex(s);
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) path.moveTo(px(e.getX()), py(e.getY())); else path.lineTo(px(e.getX()), py(e.getY()));
            }
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
        }
        if (mMarker != null && mHighlighted != null) mMarker.draw(canvas, px(mHighlighted.getX()), py(mHighlighted.getY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only data set 0 is searched, by X alone; the library searches all sets and refreshes the
        // marker while drawing.
        LineDataSet first = mData == null ? null : mData.getDataSetByIndex(0);
        if (first == null || first.getEntryCount() == 0) return false;
        Entry nearest = first.getEntryForIndex(0);
        for (int i = 1; i < first.getEntryCount(); i++) {
            Entry e = first.getEntryForIndex(i);
            if (Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(nearest.getX()) - event.getX())) nearest = e;
        }
        mHighlighted = nearest;
        if (mMarker != null) mMarker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
        invalidate();
        return true;
    }
}
