/*
 * Bound Android service that connects to one BLE device held in SmallApplication, subscribes to
 * its notify characteristic and passes what the device sends to the rest of the app as broadcasts.
 * ClientBinder owns a thread pool created on first use: startConnect submits the connect task
 * there, and sendData queues writes on the same pool. Each notification is logged as hex, parsed
 * into device data, rebroadcast as JSON and answered with a fixed write. Dashboard commands arrive
 * as an app-local broadcast, are mapped to device bytes by commandBytes and written through the
 * latest bound ClientBinder. The static helpers convert between text, hex strings and byte arrays.
 */
package com.zenvovia.netmsg;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvovia.SmallApplication;
import com.zenvovia.ble.callback.BleGattCallback;
import com.zenvovia.ble.callback.BleNotifyCallback;
import com.zenvovia.ble.callback.BleWriteCallback;
import com.zenvovia.ble.data.BleDevice;
import com.zenvovia.ble.exception.BleException;
import com.zenvovia.netmsg.Comon.Util;
import com.zenvovia.netmsg.bean.Device;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleService extends Service {
    public static final String TAG = BleService.class.getSimpleName();
    boolean isreg=false;

    /**
     * Replaced on every onBind, and SendMessageReceiver writes through whichever binder was made
     * last, so the service must be bound before command broadcasts arrive.
     */
    private ClientBinder clientBinder;



    public class ClientBinder extends Binder{

        private Handler mHandler=new Handler();

        /**
         * Created by the first startConnect and shared by every later connect and write task;
         * sendData uses it too, so startConnect has to run before any write.
         */
        private ExecutorService mExecutorService;

        /**
         * Runs on a pool thread. Each successful connect subscribes to notifications, and each
         * notification is handled in onCharacteristicChanged; an exception thrown while starting
         * the connect is caught and only logged.
         */
        private Runnable connectRunnable=new Runnable() {

            @Override
            public void run() {
                try {
                    SmallApplication.bleManager.connect(SmallApplication.bleDevice, new BleGattCallback() {
                        @Override
                        public void onStartConnect() {
                            Log.d(TAG, "onStartConnect: ===========================");
                        }

                        @Override
                        public void onConnectFail(BleDevice bleDevice, BleException exception) {
                            Log.d(TAG, "onConnectFail: ==============================");
                        }

                        @Override
                        public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                            // Subscribing happens inside the success callback, so it is tried once
                            // for each successful connection.
                            SmallApplication.bleManager.notify(bleDevice, SmallApplication.ServiceUUid.toString(), SmallApplication.NotifyUUid.toString(), new BleNotifyCallback() {
                                @Override
                                public void onNotifySuccess() {

                                    // Reports the subscription to listeners on the content action
                                    // with a fixed JSON result, the same action that later carries
                                    // device data.
                                    Intent intent=new Intent();
                                    intent.setAction("com.servicecallback.content");
                                    String message="{\"Result\":\"Success\",\"Message\":\"登陆成功-Ble本地\",\"SessionID\":\"55e79d22-3f0e-40f0-b3c2-863467b71f41\"}";
                                    intent.putExtra("message", message);
                                    sendBroadcast(intent);
                                    Log.d(TAG, "onNotifySuccess: ==============================");
                                }

                                @Override
                                public void onNotifyFailure(BleException exception) {
                                    Log.d(TAG, "onNotifyFailure: ==================================");
                                }

                                @Override
                                public void onCharacteristicChanged(byte[] data) {
                                    try {
                                        // The date pattern only matters for Date fields Gson meets
                                        // while serialising the data entry.
                                        Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                        String uid=byteToHex(data);
                                        Log.d(TAG, "HexString: "+uid);

                                        // The raw bytes go out as hex text first, so listeners see
                                        // them even when the parse below fails.
                                        Intent intent3=new Intent();
                                        intent3.setAction("com.servicecallback.Exception");
                                        intent3.putExtra("Exception", uid+"\n\r");
                                        intent3.setPackage(getPackageName());
                                        sendBroadcast(intent3);
                                        //本地连接数据
                                        Device device = Util.parseJsonfolocal(data).getDevices().get(0);
                                        String dataList = gson.toJson(device.getDeviceDataList().get(0));
                                        Intent intent2=new Intent();
                                        intent2.setAction("com.servicecallback.content");
                                        intent2.putExtra("message",dataList);
                                        intent2.setPackage(getPackageName());
                                        sendBroadcast(intent2);
                                        // Answers each handled notification with a fixed command,
                                        // written later on the pool through sendData.
                                        byte[] s1 = hexToByteArray("7773747033323A2230220A");
                                        sendData(s1);
                                    }
                                    catch (Exception ex){
                                        Log.d(TAG, "onCharacteristicChanged: 数据协议不符", ex);
                                    }

                                }
                            });

                        }

                        @Override
                        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                            Log.d(TAG, "onDisConnected: ======================================");
                        }
                    });
                } catch (Exception e) {
                    Log.d(TAG, "run: ==================异常信息开始");
                    e.printStackTrace();
                    Log.d(TAG, "run: ==================异常信息结束");
                }


            }
        };

        /**
         * Each call queues another run of connectRunnable, so calling it twice starts two connect
         * attempts.
         */
        public void startConnect(){
            Log.d(TAG, "startConnect: ======================================");
            if (mExecutorService==null){
                mExecutorService= Executors.newCachedThreadPool();
            }

            mExecutorService.execute(connectRunnable);
        }

        /**
         * buff is captured by the task and written later on a pool thread; the call returns before
         * the write finishes, success does nothing and a failure is only logged.
         */
        public void sendData(final byte[] buff){
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SmallApplication.bleManager.write(SmallApplication.bleDevice, SmallApplication.ServiceUUid.toString(), SmallApplication.WriteUUid.toString(), buff, new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {

                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                Log.d(TAG, "onWriteSuccess: ===收到信息应答写入失败");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }



    }

    @Override
    public IBinder onBind(Intent intent) {
        clientBinder=new ClientBinder();
        return clientBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: BleService 已经启动成功");

        // Registered once per service instance and unregistered in onDestroy;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (sendMessageReceiver==null){
            Log.d(TAG, "startConnect: ======================================");
            sendMessageReceiver= new SendMessageReceiver();
            IntentFilter filter=new IntentFilter();
            filter.addAction("Send.TcpService.Message");
            ContextCompat.registerReceiver(this,sendMessageReceiver,filter,ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
    public SendMessageReceiver sendMessageReceiver;
    public  class SendMessageReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Log.d(TAG, "onReceive: ------------------------------------收到信息广播" + action);
            if (intent!=null){
                Log.d(TAG, "onReceive: ------------------------------------收到信息广播"+action);
                // A missing extra gives null, which makes commandBytes throw; text that matches no
                // keyword yields null bytes, and nothing is written.
                String messageAuto=intent.getStringExtra("Send.TCP.WST");
                byte[] command = commandBytes(messageAuto);
                if (command != null){
                    clientBinder.sendData(command);
                }
            }
        }
    }
    /**
     * 仪表板的命令(Switch, ResetData, CorrectingTime, EnableAP)对应的设备字节，TcpService 也用它
     */
    public static byte[] commandBytes(String messageAuto){
        // Keywords are tested with contains in this order, so text holding several of them is sent
        // as the first match; a null argument throws NullPointerException.
        if (messageAuto.contains("Switch")){
            Log.d(TAG, "onReceive: 切换指令发送前");
            byte[] s3 = hexToByteArray("7773747033353A22303031220D0A");
            Log.d(TAG, "onReceive: 切换指令发送");
            return s3;
        }else if(messageAuto.contains("ResetData")){
            Log.d(TAG, "onReceive: 归零指令发送前");
            byte[] s3 = hexToByteArray("7773747030353A2231220A");
            Log.d(TAG, "onReceive: 归零指令发送");
            return s3;
        }else if (messageAuto.contains("CorrectingTime")){

            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Calendar calendar = Calendar.getInstance();
            // Monday = 1 ... Sunday = 7
            int weekDay=calendar.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday 1 and Monday 2, so subtracting one gives Monday 1 to
            // Saturday 6, and Sunday is handled apart.
            if (weekDay!=Calendar.SUNDAY){
                weekDay=weekDay-1;
            }else{
                weekDay=7;
            }
            // Fields are not zero-padded and the year keeps only the last two digits of its four;
            // a time of 9:05:03 appears as 9.5.3, and the month gets one added because Calendar
            // counts months from 0.
            String message="wstp02:\""+String.valueOf(calendar.get(Calendar.YEAR)).substring(2,4)+"."
                    +(calendar.get(Calendar.MONTH)+1)+"."+calendar.get(Calendar.DAY_OF_MONTH)+"."+weekDay
                    +"."+calendar.get(Calendar.HOUR_OF_DAY)+"."+ calendar.get(Calendar.MINUTE) +"." +
                    calendar.get(Calendar.SECOND)+"\"";
            // Each character becomes its hex code, for example the quote mark becomes 22, and the
            // fixed byte 0A is appended before the text is turned into bytes.
            String msg=stringToHexString(message)+"0A";
            Log.d(TAG, "onReceive: Hex==========:"+msg);
            byte[] s2 = hexToByteArray(msg);
            Log.d(TAG, "onReceive: 校时指令发送前");
            return s2;
        }else if(messageAuto.contains("EnableAP")){
            Log.d(TAG, "onReceive: AP指令发送前");
            byte[] s4=hexToByteArray("7773747034313A2231220A");
            Log.d(TAG, "onReceive: AP指令发送");
            return s4;
        }
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        unregisterReceiver(sendMessageReceiver);
        super.onDestroy();
        Log.d(TAG, "onDestroy: 解除注册");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: =============================");
        return super.onUnbind(intent);
    }
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(TAG, "onRebind: onRebind");
    }
    /**
     * Concatenates with data1 first: arrays of 2 and 3 bytes give one array of 5.
     */
    public static byte[] addBytes(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }
    /**
     * Reads characters in pairs, and a trailing odd character is ignored; for "1F", 1 << 4 | 15
     * gives 0x1F.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * Only 0-9 and uppercase A-F are found; any other character, lowercase included, gives -1.
     */
    private static int toByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * An odd length is padded with a leading 0, so "ABC" becomes "0ABC" and yields 0x0A, 0xBC.
     * Both letter cases parse, and a pair that is not hex throws NumberFormatException.
     */
    public static byte[] hexToByteArray(String hexString){
        int len = hexString.length();
        byte[] bytes ;
        if(len%2 ==1){
            bytes = new byte[(len+1)/2];
            len++;
            hexString="0"+hexString;
        }else{
            bytes = new byte[len/2];
        }
        for (int i = 0,j = 0; j < len; i++) {
            bytes[i] = hexToByte(hexString.substring(j, j + 2)); // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            j=j+2;
        }
        return bytes;
    }

    public static byte  hexToByte(String Hex){
        return (byte)Integer.parseInt(Hex,16);
    }

    /**
     * Codes are written without padding: 'w' gives 77, while a character below 0x10 gives a single
     * digit. Letters are uppercased.
     */
    public static String stringToHexString(String strPart) {
        String hexString="";
        for (int i = 0; i < strPart.length(); i++) {
            int ch = strPart.charAt(i);
            String strHex = Integer.toHexString(ch);
            hexString = hexString + strHex.toUpperCase();
        }
        return hexString;
    }

    /**
     * Masking with 0xff maps a negative byte into 0-255, so -1 becomes ff; single digits are
     * padded, so 5 becomes 05, and letters stay lowercase.
     */
    public static String byteToHex(byte[] buf) {
        StringBuilder o = new StringBuilder("");
        int i;
        int len;
        for (i = 0, len = buf.length; i < len; i++) {
            int v = buf[i] & 0xff;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                hv = "0" + hv;
            }
            o.append(hv);
        }
        return o.toString().trim();
    }




}
