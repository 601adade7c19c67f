package com.zenvovia.ble.data;
public class BleDevice { public String getName() { return null; } public int getRssi() { return 0; } }
