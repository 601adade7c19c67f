package com.github.mikephil.charting.highlight;
public class Highlight { public int getDataSetIndex() { return 0; } }
