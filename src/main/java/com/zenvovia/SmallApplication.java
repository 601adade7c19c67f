/*
 * Keeps app-wide state in static fields so any screen can reach it: the Volley singleton and BLE
 * manager, the logged-in user and token, paired devices, scanned BLE devices and per-device data
 * records. onCreate sets the context and both managers, so getContext, getWifiSSID and those
 * fields are usable only after it has run. Device lookups compare the long values of IDs.
 * getWifiSSID reads the current Wi-Fi name from the platform services, trying several sources in
 * turn.
 */
package com.zenvovia;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenvovia.ble.BleManager;
import com.zenvovia.ble.data.BleDevice;
import com.zenvovia.ble.utils.LinkerUtils;
import com.zenvovia.netmsg.VolleySingleton;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.netmsg.bean.DeviceData;
import com.zenvovia.netmsg.bean.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SmallApplication extends Application {

    public static VolleySingleton volleySingleton;
    public static BleManager bleManager;
    public static BleDevice bleDevice;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Null until onCreate runs; getWifiSSID dereferences it.
     */
    private static Application context;
    public static String tnToken = "";
    public static String ThisWifiSSID;
    public static boolean ThisWifiConnected;
    public static String HistorySelectdEndTime= "";
    public static String HistorySelectdStarTime= "";
    public static LocalDateTime tnTokenExpires = LocalDateTime.now();

    //已配对的设备
    private static List<Device> _Devices = new ArrayList<>();
    //已扫描的蓝牙列表
    public static List<BleDevice> scanResultLists = new ArrayList<>();
    private static User _User;

    //存储一个用户的所有设备的数据
    private static List<DeviceData> _DeviceDatas;

    public static DeviceData upDeviceData;

    /**
     * These three UUIDs use the Bluetooth base UUID form, with only the 16-bit short ID varying.
     */
    public static UUID ServiceUUid = UUID.fromString("0000FEE7-0000-1000-8000-00805F9B34FB");
    public static UUID NotifyUUid = UUID.fromString("0000FEC8-0000-1000-8000-00805F9B34FB");
    public static UUID WriteUUid = UUID.fromString("0000FEC7-0000-1000-8000-00805F9B34FB");

    private static String _IsLocal;

    public static String get_IsLocal() {
        return _IsLocal;
    }

    public static void set_IsLocal(String _IsLocal) {
        SmallApplication._IsLocal = _IsLocal;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication returns this instance, so context is the application itself.
        context = getApplication();
        volleySingleton = VolleySingleton.getInstance(context);
        bleManager = new BleManager(this);
        initAppStatusListener();
    }

    public SmallApplication getApplication() {
        return this;
    }

    private void initAppStatusListener() {
    }

    public static List<Device> get_Devices() {
        return _Devices;
    }

    /**
     * Linear scan that returns the first match or null when none is found; a null deviceId throws
     * on unboxing.
     */
    public static Device get_Device(Long deviceId) {
        for (Device d : get_Devices()) {
            if (d.getDeviceID().longValue() == deviceId.longValue()) {
                return d;
            }
        }

        return null;
    }

    public static void set_Devices(List<Device> _Devices) {
        SmallApplication._Devices = _Devices;
    }

    public static User get_User() {
        return _User;
    }

    public static void set_User(User _User) {
        SmallApplication._User = _User;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The list is created on the first add, so it stays null until data has been added.
     */
    public static void add(DeviceData data) {
        if (_DeviceDatas == null) {
            _DeviceDatas = new ArrayList<>();
        }

        _DeviceDatas.add(data);
    }

    /**
     * Needs at least one prior add, since the list is iterated without a null check. The loop does
     * not break, so the last match wins; with no match a fresh empty DeviceData is returned rather
     * than null.
     */
    public static DeviceData getDeviceDataByDeviceID(Long deviceId) {
        DeviceData data = new DeviceData();
        for (DeviceData d : _DeviceDatas) {
            if (deviceId.longValue() == d.getDeviceID().longValue()) {
                data = d;
            }
        }
        return data;
    }
    public static String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
            // Falls back to the network's extra info when WifiInfo gives no usable name.
            if (LinkerUtils.isEmptySsid(ssid)) {
                ssid = networkInfo.getExtraInfo();
            }
            // Last fallback looks the name up by network ID.
            if (LinkerUtils.isEmptySsid(ssid) && wifiInfo != null) {
                ssid = LinkerUtils.getSsid(context, wifiInfo.getNetworkId());
            }
            return LinkerUtils.getPureSsid(ssid);
        } else {
            // An empty string, not null, means Wi-Fi is not connected.
            return "";
        }
    }
}
