/*
 * Receives connection events from BleManager.connect on the main thread: first onStartConnect,
 * then either onConnectFail or onConnectSuccess, and onDisConnected only after a success.
 */
package com.zenvovia.ble.callback;
import android.bluetooth.BluetoothGatt; import com.zenvovia.ble.data.BleDevice; import com.zenvovia.ble.exception.BleException;
public abstract class BleGattCallback {
    public abstract void onStartConnect();
    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
