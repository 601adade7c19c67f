/*
 * Holds one device and its readings. DeviceDataList starts as an empty list, so AddDeviceDataList
 * and getDeviceDataList work on a fresh instance, and the getter returns the live list that
 * TcpService reads element 0 from.
 */
package com.zenvovia.netmsg.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户名下的一台设备。
 */
public class Device {
    private Long DeviceID;
    private String DeviceName;
    private int _DeviceLoopShowTime;
    private boolean _DeviceIsShow;
    private List<DeviceData> DeviceDataList = new ArrayList<>();

    public Long getDeviceID() { return DeviceID; }
    public void setDeviceID(Long deviceID) { DeviceID = deviceID; }
    public String getDeviceName() { return DeviceName; }
    public void setDeviceName(String deviceName) { DeviceName = deviceName; }
    public int get_DeviceLoopShowTime() { return _DeviceLoopShowTime; }
    public void set_DeviceLoopShowTime(int deviceLoopShowTime) { _DeviceLoopShowTime = deviceLoopShowTime; }
    /**
     * _DeviceIsShow has no setter in this class, so it keeps its value from construction or
     * parsing.
     */
    public boolean get_DeviceIsShow() { return _DeviceIsShow; }
    public List<DeviceData> getDeviceDataList() { return DeviceDataList; }

    public void AddDeviceDataList(DeviceData deviceData) {
        DeviceDataList.add(deviceData);
    }
}
