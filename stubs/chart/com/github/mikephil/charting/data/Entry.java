package com.github.mikephil.charting.data;
public class Entry { public Entry(float x, float y) { } public float getY() { return 0; } }
