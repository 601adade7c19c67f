/*
 * Wraps android.bluetooth for the app: it scans nearby BLE devices into
 * SmallApplication.scanResultLists, keeps one GATT link per MAC address, and runs notify,
 * stopNotify and chunked writes over that link. Each public call posts a Runnable to the main
 * Handler, and each Link posts its system callbacks back to that Handler, so the links map and
 * every link's queue and notify map change on one thread in posting order. A link is only usable
 * after onServicesDiscovered succeeds; before that, notify and write report a failure and
 * stopNotify does nothing. Each Link is both the BluetoothGattCallback for its connection and the
 * holder of that connection's state, and callbacks from a replaced link are dropped.
 */
package com.zenvovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvovia.SmallApplication;
import com.zenvovia.ble.callback.BleGattCallback;
import com.zenvovia.ble.callback.BleNotifyCallback;
import com.zenvovia.ble.callback.BleWriteCallback;
import com.zenvovia.ble.data.BleDevice;
import com.zenvovia.ble.exception.BleException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 应用自己的BLE层(android.bluetooth)。所有状态只在主线程上改动，回调也都在主线程上发出；
 * connect/notify/write 可以从任何线程调用。
 */
public class BleManager {
    private static final String TAG = BleManager.class.getSimpleName();
    /**
     * The descriptor that notify and stopNotify write on the peer; setCharacteristicNotification
     * alone only changes local delivery.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CHUNK = 20;           // 一次BLE写入的最大字节数
    private static final long SCAN_TIME = 10000L;  // 扫描10秒后停止

    private final Context context;
    /**
     * Gives a single order for everything: a write posted after connect runs after connect's
     * Runnable, but it still fails until service discovery has finished.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one Link per address. An entry is removed when connect replaces it or when
     * fail runs.
     */
    private final Map<String, Link> links = new HashMap<>();  // 按MAC地址
    /**
     * Counts connect calls that found an existing link for the same address; nothing here resets
     * it.
     */
    private int reConnectCount;
    /**
     * The scan currently running, or null. It lets a new scan stop the old one and lets each timer
     * tell whether its scan is still current.
     */
    private ScanCallback scanCallback;

    public BleManager(Context context) {
        // The application context is kept so that the manager does not hold an Activity.
        // connectGatt and getSystemService use it.
        this.context = context.getApplicationContext();
    }

    /** 开始扫描：清空列表，新发现的设备(按地址去重)加入 SmallApplication.scanResultLists，再运行 onChange。 */
    public void scan(final Runnable onChange) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) { // 没有蓝牙或蓝牙未打开
            Log.d(TAG, "scan: 蓝牙未打开");
            return;
        }
        // Stops the previous scan so that only one callback adds to the list. That scan's pending
        // timer later sees a different scanCallback and does nothing.
        if (scanCallback != null) scanner.stopScan(scanCallback);
        // Clearing the list and running onChange before scanning lets the UI drop old results
        // right away.
        SmallApplication.scanResultLists.clear();
        onChange.run();
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Dedupes by address with a linear search. The first result for a device is kept
                // and its RSSI is never updated, so three adverts from one device give one entry
                // and one onChange.
                for (BleDevice d : SmallApplication.scanResultLists) {
                    if (d.getDevice().getAddress().equals(result.getDevice().getAddress())) return;
                }
                SmallApplication.scanResultLists.add(new BleDevice(result.getDevice(), result.getRssi()));
                onChange.run();
            }

            @Override
            public void onScanFailed(int errorCode) {
                // A failure is only logged; scanCallback stays set until the timer clears it.
                Log.d(TAG, "onScanFailed: " + errorCode);
            }
        };
        scanCallback = callback;
        scanner.startScan(callback);
        // Compares identity so that an older timer cannot stop a newer scan. With scans at 0 s and
        // 4 s, the 10 s timer skips and the 14 s timer stops the second scan.
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanCallback == callback) {
                    scanner.stopScan(callback);
                    scanCallback = null;
                }
            }
        }, SCAN_TIME);
    }

    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String address = bleDevice.getDevice().getAddress();
                // Removing the old link first makes its late callbacks fail the identity check, so
                // the old callback gets no onDisConnected.
                Link old = links.remove(address);
                if (old != null) {  // 同一设备再次连接：关闭旧连接
                    reConnectCount++;
                    old.gatt.close();
                }
                callback.onStartConnect();
                Link link = new Link(bleDevice, callback);
                // The link is put in the map before connectGatt, and its callbacks are posted
                // behind this Runnable, so link.gatt is set before any of them runs.
                links.put(address, link);
                // autoConnect false asks for a direct connection; TRANSPORT_LE forces LE on
                // dual-mode devices.
                link.gatt = bleDevice.getDevice().connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE);
            }
        });
    }

    /** 在特征上开启通知，并写入其CCCD描述符；描述符写成功后 onNotifySuccess。 */
    public void notify(final BleDevice bleDevice, final String serviceUuid, final String characteristicUuid, final BleNotifyCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Link link = links.get(bleDevice.getDevice().getAddress());
                BluetoothGattCharacteristic c = link == null ? null : link.characteristic(serviceUuid, characteristicUuid);
                BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CCCD);
                // Short-circuiting means link is non-null whenever d is. A missing link, service,
                // characteristic or CCCD, or a refused local enable, all give the same single
                // failure.
                if (d == null || !link.gatt.setCharacteristicNotification(c, true)) {
                    callback.onNotifyFailure(new BleException("notify: 特征或描述符不可用 " + characteristicUuid));
                    return;
                }
                // Registered before the descriptor write so that onDescriptorWrite can find it. It
                // is keyed by characteristic UUID only, so a later notify on the same UUID
                // replaces this callback.
                link.notifyCallbacks.put(c.getUuid(), callback);
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // On true, success or failure arrives later through onDescriptorWrite. On false,
                // the registration is undone so that no stale callback stays behind.
                if (!link.gatt.writeDescriptor(d)) {
                    link.notifyCallbacks.remove(c.getUuid());
                    callback.onNotifyFailure(new BleException("notify: 描述符写入失败"));
                }
            }
        });
    }

    public void stopNotify(final BleDevice bleDevice, final String serviceUuid, final String characteristicUuid) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Link link = links.get(bleDevice.getDevice().getAddress());
                BluetoothGattCharacteristic c = link == null ? null : link.characteristic(serviceUuid, characteristicUuid);
                // When nothing is found, it returns without any callback.
                if (c == null) return;
                // Unregistering first means later notifications and the disable acknowledgement
                // are ignored. The result of the descriptor write is never reported.
                link.notifyCallbacks.remove(c.getUuid());
                link.gatt.setCharacteristicNotification(c, false);
                BluetoothGattDescriptor d = c.getDescriptor(CCCD);
                if (d != null) {
                    d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    link.gatt.writeDescriptor(d);
                }
            }
        });
    }

    /** 数据按20字节分包，逐包写入(上一包的 onCharacteristicWrite 之后才写下一包)；多次调用按顺序排队。 */
    public void write(final BleDevice bleDevice, final String serviceUuid, final String characteristicUuid, final byte[] data, final BleWriteCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Link link = links.get(bleDevice.getDevice().getAddress());
                BluetoothGattCharacteristic c = link == null ? null : link.characteristic(serviceUuid, characteristicUuid);
                if (c == null) {
                    callback.onWriteFailure(new BleException("write: 特征不可用 " + characteristicUuid));
                    return;
                }
                // The data is split now, so changes to the caller's array after this point are not
                // sent.
                Write w = new Write(c, data, callback);
                link.writes.add(w);
                // A write starts only when the queue was empty. Otherwise the head's
                // onCharacteristicWrite calls writeNext, so there is at most one chunk in flight
                // per link.
                if (link.writes.size() == 1) link.writeNext();
            }
        });
    }

    public int getReConnectCount() {
        return reConnectCount;
    }

    /**
     * One queued write: its chunks and written, which is both the number of acknowledged chunks
     * and the index of the chunk in flight.
     */
    private static class Write {
        final BluetoothGattCharacteristic characteristic;
        final byte[][] chunks;
        final BleWriteCallback callback;
        int written;

        Write(BluetoothGattCharacteristic characteristic, byte[] data, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.callback = callback;
            chunks = split(data).toArray(new byte[0][]);
        }
    }

    /** 按一次BLE写入的最大字节数分包 */
    public static List<byte[]> split(byte[] data) {
        // Copies slices of up to CHUNK bytes, and only the last slice can be shorter. 45 bytes
        // give the ranges [0,20), [20,40) and [40,45); an empty array gives an empty list.
        List<byte[]> chunks = new ArrayList<>();
        for (int i = 0; i < data.length; i += CHUNK) {
            chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK)));
        }
        return chunks;
    }

    /** 一个设备的GATT连接。系统回调(binder线程)都转到主线程处理。 */
    private class Link extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        /**
         * Holds one notify callback per characteristic UUID. Both onCharacteristicChanged and
         * onDescriptorWrite look them up here.
         */
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        /**
         * A FIFO queue whose head is the write in flight.
         */
        final ArrayDeque<Write> writes = new ArrayDeque<>();
        BluetoothGatt gatt;
        /**
         * Becomes true only after a successful service discovery, and decides whether fail reports
         * onConnectFail or onDisConnected.
         */
        boolean connected;

        Link(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        /**
         * Returns null before discovery, when the service or characteristic is missing, or when
         * gatt is unset. UUID.fromString throws on a malformed string.
         */
        BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
            BluetoothGattService s = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        /** 写队首任务的下一包；写不出去时报失败并转到下一个任务。 */
        void writeNext() {
            // Sends chunk written of the head task, so a 3-chunk task with written=1 sends
            // chunks[1]. If the stack refuses it, the whole task is dropped with a failure and the
            // loop tries the next task.
            while (!writes.isEmpty()) {
                Write w = writes.peek();
                w.characteristic.setValue(w.chunks[w.written]);
                if (gatt.writeCharacteristic(w.characteristic)) return;
                writes.poll();
                w.callback.onWriteFailure(new BleException("write: 写入失败"));
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Ignores this link once connect has replaced it or fail has removed it.
                    if (links.get(bleDevice.getDevice().getAddress()) != Link.this) return; // 已被新连接替换
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        // The connection is reported only after discovery succeeds. A CONNECTED
                        // state with a non-success status matches neither branch and is ignored.
                        if (!g.discoverServices()) fail(g, status, "discoverServices 失败");
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        fail(g, status, "连接断开 status=" + status);
                    }
                }
            });
        }

        /** 连接成功前断开算连接失败，之后算断开。 */
        void fail(BluetoothGatt g, int status, String message) {
            // Removing the link and closing it means any later callbacks from this link fail the
            // identity check. The isActiveDisConnected flag is always false here.
            links.remove(bleDevice.getDevice().getAddress());
            g.close();
            if (connected) callback.onDisConnected(false, bleDevice, g, status);
            else callback.onConnectFail(bleDevice, new BleException(message));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (links.get(bleDevice.getDevice().getAddress()) != Link.this) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail(g, status, "onServicesDiscovered status=" + status);
                        return;
                    }
                    connected = true;
                    callback.onConnectSuccess(bleDevice, g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            // Reads the value on the binder thread, before a later notify or stopNotify can set
            // the descriptor again. Acknowledgements of a disable are then ignored.
            final boolean enable = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            main.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback cb = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
                    if (cb == null || !enable) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) cb.onNotifySuccess();
                    else cb.onNotifyFailure(new BleException("onDescriptorWrite status=" + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            // Takes the value now so that the posted Runnable delivers this notification's bytes,
            // not whatever the characteristic holds later.
            final byte[] value = characteristic.getValue();
            main.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback cb = notifyCallbacks.get(characteristic.getUuid());
                    if (cb != null) cb.onCharacteristicChanged(value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Treats the acknowledgement as belonging to the head task. A failure drops
                    // the rest of its chunks; then writeNext starts the next task.
                    Write w = writes.peek();
                    if (w == null) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        writes.poll();
                        w.callback.onWriteFailure(new BleException("onCharacteristicWrite status=" + status));
                    } else {
                        w.written++;
                        // For 45 bytes, the calls are onWriteSuccess(1,3,chunk0), (2,3,chunk1) and
                        // (3,3,chunk2). The task leaves the queue before the last callback.
                        if (w.written == w.chunks.length) writes.poll();
                        w.callback.onWriteSuccess(w.written, w.chunks.length, w.chunks[w.written - 1]);
                    }
                    writeNext();
                }
            });
        }
    }
}
