package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight: which data set the highlighted point belongs to. */
public class Highlight {
    private final int mDataSetIndex;

    /**
     * x and y are dropped; the library keeps them.
     */
    public Highlight(float x, float y, int dataSetIndex) { mDataSetIndex = dataSetIndex; }
    public int getDataSetIndex() { return mDataSetIndex; }
}
