/*
 * Pairs a BluetoothDevice with the RSSI of the first scan result for it. BleManager dedupes scans
 * and keys links by getDevice().getAddress().
 */
package com.zenvovia.ble.data;

import android.bluetooth.BluetoothDevice;

/** 扫描到的一个BLE设备及其信号值。 */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }
}
