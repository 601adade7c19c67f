/*
 * Drives the Bluetooth paths through Robolectric. device() builds a BluetoothDevice whose GATT
 * connection exposes the app's service, notify and write characteristics. scan() feeds such
 * devices to the login screen's scan callback, and deviceSends() plays a notification into the
 * app's GATT callback. Every write the app makes is captured in written and chunks, so tests
 * assert on the exact text and how it was split. setUp grants scan permissions and binds
 * BleService to a real instance, which the row buttons need before they can connect.
 */
package com.zenvovia.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovia.R;
import com.zenvovia.Wait;
import com.zenvovia.SmallApplication;
import com.zenvovia.ble.callback.BleGattCallback;
import com.zenvovia.ble.data.BleDevice;
import com.zenvovia.ble.exception.BleException;
import com.zenvovia.netmsg.BleService;
import com.zenvovia.smallactivity.LoginActivity;
import com.zenvovia.smallactivity.MainSimpleBleActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.DeviceStandIn;

/** Robolectric's Bluetooth shadows play the device: service FEE7 with notify FEC8 (+CCCD) and write FEC7. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
    /**
     * The standard Client Characteristic Configuration descriptor; the app turns notifications on
     * or off by writing it.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * Byte length of each write, in order, to show how a long command is split.
     */
    private final List<Integer> chunks = new ArrayList<>();
    private BluetoothGatt gatt;
    /**
     * Both are set by the connection interceptor, so they stay null until the app connects a
     * device built by device().
     */
    private BluetoothGattCharacteristic notifyChar;

    @Before
    public void setUp() {
        // Both the Android 12 permission set and the older one are granted, so OnScanBle scans on
        // any SDK level.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BleService service = Robolectric.buildService(BleService.class).create().get();
        // Any bindService to BleService gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        // Runs when the app opens a GATT connection: it builds the service, remembers gatt and
        // notifyChar, then reports the connection as up.
        shadowOf(d).setGattConnectionInterceptor(g -> {
            BluetoothGattService s = new BluetoothGattService(SmallApplication.ServiceUUid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notifyChar = new BluetoothGattCharacteristic(SmallApplication.NotifyUUid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(notifyChar);
            s.addCharacteristic(new BluetoothGattCharacteristic(SmallApplication.WriteUUid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0) {
                @Override
                public boolean setValue(byte[] value) { // records every chunk written
                    written.write(value, 0, value.length);
                    chunks.add(value.length);
                    return super.setValue(value);
                }
            });
            shadowOf(g).addDiscoverableService(s);
            // Lets the app enable notifications on notifyChar.
            shadowOf(g).allowCharacteristicNotification(notifyChar);
            gatt = g;
            shadowOf(g).notifyConnection(address);
        });
        return d;
    }

    /** Scans on the login screen and returns its list showing the devices found. */
    private ListView scan(LoginActivity login, BluetoothDevice... devices) {
        login.findViewById(R.id.BleScanBtn).performClick();
        // The first registered scan callback is the one OnScanBle started.
        ScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        for (BluetoothDevice d : devices) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(d, null, -60, 0));
        ListView list = login.findViewById(R.id.BleDeviceList);
        // populateItems lays out the rows so that getChildCount and getChildAt see them.
        shadowOf(list).populateItems();
        return list;
    }

    private void deviceSends(byte[] value) {
        notifyChar.setValue(value);
        // Calls the app's own GATT callback as the device would on a notification, then runs what
        // it posted to the main looper.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String written() {
        return new String(written.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Login screen: scan, the row's button connects through BleService, success opens the BLE dashboard. */
    private MainSimpleBleActivity connectThroughLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BluetoothDevice a = device("00:11:22:33:44:01", "WST-A");
        ListView list = scan(login, a, device("00:11:22:33:44:02", "WST-B"), a);
        // Device a was reported twice but fills one row, so three results give two rows.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.ListVieew_GoMainBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Notifications were enabled through the CCCD before the dashboard opened.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notifyChar.getDescriptor(CCCD).getValue());
        Intent dashboard = shadowOf(login).getNextStartedActivity();
        assertEquals(MainSimpleBleActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("local", dashboard.getStringExtra("IsLocal"));
        return Robolectric.buildActivity(MainSimpleBleActivity.class, dashboard).setup().get();
    }

    @Test
    public void scanConnectAndFramesShownOnDashboard() throws Exception {
        MainSimpleBleActivity main = connectThroughLogin();
        deviceSends(DeviceStandIn.frame(1, 25.6f, 45.2f, 150, 2, 0.05f, 0, 35.5f, 50f));
        assertEquals("25.6", ((TextView) main.findViewById(R.id.View_Temperature)).getText().toString());
        assertEquals("15000", ((TextView) main.findViewById(R.id.tv_fulizhi)).getText().toString());
        Wait.until(() -> written().equals("wstp32:\"0\"\n")); // BleService acknowledges each frame
    }

    @Test
    public void rescanWithFewerDevicesRebindsTheReusedRow() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View second = scan(login, device("00:11:22:33:44:06", "WST-D"), device("00:11:22:33:44:07", "WST-E")).getChildAt(1);
        ListView list = scan(login, device("00:11:22:33:44:07", "WST-E"));
        // Row 1 of the first scan is handed back as the view for row 0 of the second scan; the
        // recycled row must show the new device, not its old one.
        View row = list.getAdapter().getView(0, second, list); // the list may hand any scrapped row back
        assertEquals("设备名:WST-E", ((TextView) row.findViewById(R.id.NewbleName)).getText().toString());
    }

    @Test
    public void dashboardCommandsAreWrittenToTheDevice() throws Exception {
        MainSimpleBleActivity main = connectThroughLogin();
        // BleService writes each command from its own pool thread, so one is sent at a time here
        main.onResetData(null);
        Wait.until(() -> written().endsWith("wstp05:\"1\"\n"));
        main.onCorrectingTime(null);
        Wait.until(() -> written().contains("wstp02:"));
        main.onEnableAPBtn(null);
        Wait.until(() -> written().endsWith("wstp41:\"1\"\n"));
        // Full order check: the time command carries two digits followed by six dot-separated
        // numbers.
        assertTrue(written(), written().matches("wstp05:\"1\"\nwstp02:\"\\d\\d(\\.\\d+){6}\"\nwstp41:\"1\"\n"));
    }

    @Test
    public void provisioningWritesSsidAndPasswordAndShowsTheReply() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListView list = scan(login, device("00:11:22:33:44:03", "WOSTONPW-1"));
        Button config = list.getChildAt(0).findViewById(R.id.ListVieew_ConfigWiFiSSIDPasswordBtn);
        config.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // notify 102 ms after connecting, write 103 ms later
        assertEquals("wstp40:\"exampleWifi\",\"YOUR_WIFI_PASSWORD\"\n", written());
        // The command is 42 bytes long, so it goes out as 20, 20 and 2.
        assertEquals("[20, 20, 2]", chunks.toString()); // one BLE write takes 20 bytes
        deviceSends("wstp40:failure".getBytes(StandardCharsets.US_ASCII));
        // A failure reply leaves the button on its send text.
        assertEquals("发送配网信息", config.getText().toString());
        deviceSends("wstp40:success".getBytes(StandardCharsets.US_ASCII));
        assertEquals("WiFi设置成功", config.getText().toString());
        // After success the app turns notifications off again through the CCCD.
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, notifyChar.getDescriptor(CCCD).getValue());
    }

    @Test
    public void connectionLostBeforeServicesIsAFailureAndAfterIsADisconnect() throws Exception {
        StringBuilder events = new StringBuilder();
        BleGattCallback callback = new BleGattCallback() {
            @Override public void onStartConnect() { events.append("start "); }
            @Override public void onConnectFail(BleDevice d, BleException e) { events.append("fail "); }
            @Override public void onConnectSuccess(BleDevice d, BluetoothGatt g, int status) { events.append("connected "); }
            @Override public void onDisConnected(boolean active, BleDevice d, BluetoothGatt g, int status) { events.append("disconnected "); }
        };
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:04");
        SmallApplication.bleManager.connect(new BleDevice(d, -70), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Status 133 and a disconnect arrive before any services were discovered.
        shadowOf(d).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // A drop before services counts as a failed connect that never reaches connected, and its
        // gatt is closed.
        assertEquals("start fail ", events.toString());
        assertTrue(shadowOf(shadowOf(d).getBluetoothGatts().get(0)).isClosed());

        BluetoothDevice ok = device("00:11:22:33:44:05", "WST-C");
        SmallApplication.bleManager.connect(new BleDevice(ok, -70), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // This device did connect, so its later disconnect is reported through onDisConnected.
        shadowOf(gatt).notifyDisconnection("00:11:22:33:44:05");
        shadowOf(Looper.getMainLooper()).idle();
        // Events accumulate across both devices in one builder.
        assertEquals("start fail start connected disconnected ", events.toString());
    }

}
