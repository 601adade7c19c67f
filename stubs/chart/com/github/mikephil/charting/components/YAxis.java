package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis: only the range, which LineChart scales by; labels are not drawn. */
public class YAxis {
    private float mAxisMaximum, mAxisMinimum;

    public void setAxisMaximum(float max) { mAxisMaximum = max; }
    public void setAxisMinimum(float min) { mAxisMinimum = min; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public float getAxisMinimum() { return mAxisMinimum; }
    /**
     * Ignored here; the library sets the label count.
     */
    public void setLabelCount(int count, boolean force) { }
}
