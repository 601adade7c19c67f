package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart's MPPointF: a point in pixels. */
public class MPPointF {
    public float x, y;

    public MPPointF(float x, float y) { this.x = x; this.y = y; }
}
