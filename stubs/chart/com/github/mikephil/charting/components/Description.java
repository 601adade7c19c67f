package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description: keeps the text; LineChart does not draw it. */
public class Description {
    private String text;

    public void setText(String text) { this.text = text; }
}
