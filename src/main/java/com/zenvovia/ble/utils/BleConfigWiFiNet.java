package com.zenvovia.ble.utils;
import java.util.List;
public class BleConfigWiFiNet { public List<byte[]> getConfigSSIDAndPassword(String ssid, String password) { return null; } }
