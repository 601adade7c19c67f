package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's LineDataSet: a named, coloured list of entries. */
public class LineDataSet {
    private final List<Entry> mValues;
    private final String mLabel;
    /**
     * Starts at 0, fully transparent; the library defaults to a light blue.
     */
    private int mColor;

    public LineDataSet(List<Entry> values, String label) { mValues = values; mLabel = label; }
    public String getLabel() { return mLabel; }
    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    public boolean addEntry(Entry e) { return mValues.add(e); }
    public int getEntryCount() { return mValues.size(); }
    public Entry getEntryForIndex(int index) { return mValues.get(index); }
    public int getEntryIndex(Entry e) { return mValues.indexOf(e); }
}
