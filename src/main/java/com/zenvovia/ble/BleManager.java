package com.zenvovia.ble;
import android.content.Context;
import com.zenvovia.ble.callback.*; import com.zenvovia.ble.data.BleDevice;
public class BleManager {
    public BleManager(Context context) { }
    public void scan(Runnable onChange) { }
    public void connect(BleDevice d, BleGattCallback cb) { }
    public void notify(BleDevice d, String service, String characteristic, BleNotifyCallback cb) { }
    public void stopNotify(BleDevice d, String service, String characteristic) { }
    public void write(BleDevice d, String service, String characteristic, byte[] data, BleWriteCallback cb) { }
    public int getReConnectCount() { return 0; }
}
