/*
 * A started service that opens a TCPClient to the device in onCreate and bridges it to the app
 * through broadcasts. Each received frame is parsed into devices, and the first reading of the
 * first device is broadcast as JSON on com.servicecallback.content to this package only. Command
 * strings arriving on Send.TcpService.Message become bytes and go to the device from one
 * background thread, in arrival order and off the main thread. onDestroy unregisters the receiver
 * before closing the client.
 */
package com.zenvovia.netmsg;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvovia.netmsg.Comon.Util;
import com.zenvovia.netmsg.bean.Device;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地WiFi:连接设备的TCP服务，收到的数据帧转成 DeviceData 广播，仪表板的命令发给设备
 */
public class TcpService extends Service {
    public static final String TAG = TcpService.class.getSimpleName();
    private TCPClient tcpClient;
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private SendMessageReceiver sendMessageReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        sendMessageReceiver = new SendMessageReceiver();
        IntentFilter filter = new IntentFilter("Send.TcpService.Message");
        ContextCompat.registerReceiver(this, sendMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // ServerInfo.Device (HOST:PORT) 指向设备的TCP服务，未设置时用 TCPClient 写定的地址
        String address = getSharedPreferences("ServerInfo", MODE_PRIVATE).getString("ServerInfo.Device", "10.10.100.254:9090");
        // The host is everything before the last colon and the port is the text after it, so a
        // stored HOST:PORT splits at its final colon.
        int colon = address.lastIndexOf(':');
        tcpClient = new TCPClient(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        tcpClient.setListener(new TCPClient.TCPClientListener() {
            @Override
            public void onReceive(byte[] buffer, int size) {
                // Only the first size bytes are valid, so the copy drops the rest of the buffer
                // before parsing.
                List<Device> devices = Util.parseJsonfolocal(Arrays.copyOf(buffer, size)).getDevices();
                if (devices == null) {
                    Log.d(TAG, "onReceive: 数据协议不符");
                    return;
                }
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Intent intent = new Intent();
                intent.setAction("com.servicecallback.content");
                // Only the first DeviceData of the first Device is forwarded; the rest of the
                // frame is dropped.
                intent.putExtra("message", gson.toJson(devices.get(0).getDeviceDataList().get(0)));
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void onConnect(boolean bConnect) {
            }
        });
        tcpClient.open(new byte[0]);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it recreates it, and onCreate reconnects.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(sendMessageReceiver);
        tcpClient.close();
        super.onDestroy();
    }

    public class SendMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null result means the intent carried no usable command, and nothing is sent.
            final byte[] command = BleService.commandBytes(intent.getStringExtra("Send.TCP.WST"));
            if (command != null) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        tcpClient.send(command);
                    }
                });
            }
        }
    }
}
