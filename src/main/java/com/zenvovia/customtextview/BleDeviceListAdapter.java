/*
 * Fills one list row per scanned BLE device held in SmallApplication.scanResultLists and wires two
 * buttons on each row. The first button stores the chosen device in SmallApplication.bleDevice and
 * binds BleService on the application context; the connection callback then calls startConnect.
 * The second button only acts on devices whose shown name contains "WOSTONPW". It connects through
 * SmallApplication.bleManager, enables notifications 102 ms later, and writes the concatenated
 * SSID and password packets 103 ms after notify succeeds. A 14-byte reply ending in "ess" relabels
 * the button. Rows are recycled, so getView rebinds the current position into view tags each time.
 */
package com.zenvovia.customtextview;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.ble.callback.BleGattCallback;
import com.zenvovia.ble.callback.BleNotifyCallback;
import com.zenvovia.ble.callback.BleWriteCallback;
import com.zenvovia.ble.data.BleDevice;
import com.zenvovia.ble.exception.BleException;
import com.zenvovia.ble.utils.BleConfigWiFiNet;
import com.zenvovia.ble.utils.HexUtil;
import com.zenvovia.netmsg.BleService;
import com.zenvovia.smallactivity.LoginActivity;

import java.nio.ByteBuffer;
import java.util.List;

public class BleDeviceListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    // 绑定服务
    // Code to manage Service lifecycle.
    boolean BLEbound = false;
    ServiceConnection BLEconnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The service must hand back a BleService.ClientBinder, or this cast throws a
            // ClassCastException.
            BleService.ClientBinder iBinder = (BleService.ClientBinder) service;
            iBinder.startConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected: Ble断开操作==========================" + componentName);
        }
    };
    /**
     * 构造方法(实例化布局填充类和传进Activity上下文)
     *
     * @param context
     */
    public BleDeviceListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 创建一个文本切换器监听实现文本框监听功能
     */
    class BleNameWatcher implements TextWatcher {
        private ViewHolder mHolder;

        public BleNameWatcher(ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int pos = (int) mHolder.NewbleName.getTag();
            // get throws IndexOutOfBoundsException if scanResultLists has shrunk since the tag was
            // set.
            BleDevice device = SmallApplication.scanResultLists.get(pos);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 创建一个文本切换器监听实现文本框监听功能
     */
    class SSIDWatcher implements TextWatcher {
        private ViewHolder mHolder;

        public SSIDWatcher(ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int pos = (int) mHolder.ConifgSSID.getTag();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 创建一个文本切换器监听实现文本框监听功能
     */
    class PasswordWatcher implements TextWatcher {
        private ViewHolder mHolder;

        public PasswordWatcher(ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int pos = (int) mHolder.SendSSIDPasswordBtn.getTag();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public int getCount() {
        // The row count reads the shared static list directly, so the adapter keeps no copy of its
        // own.
        return SmallApplication.scanResultLists.size();
    }

    @Override
    public BleDevice getItem(int position) {
        return SmallApplication.scanResultLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    public LoginActivity.ZenvoViaMessageReceiver zenvoViaMessageReceiver;
    /**
     * Built from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**
         * 当convertView为空的时候需要实例化这个布局文件,若不为空则用原来的(用了原来的是为了提高效率,不必每次都创建新的)
         */
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the layout params declared on the item's root
            // view.
            convertView = inflater.inflate(R.layout.bledevice_item_multiple, null);
            // The holder tags its views with this first position; the setTag calls below overwrite
            // those tags for each bind.
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //复用的布局需要重新绑定当前位置(名称监听按它取设备)
        holder.NewbleName.setTag(position);
        holder.NewbleName.setText("设备名:" + getItem(position).getName());
        //先显示记录的wifi名称
        holder.ConifgSSID.setText(SmallApplication.ThisWifiSSID);
        // This SSID text is replaced further down, so the field ends up holding the fixed text set
        // after it.
        holder.ConifgSSID.setVisibility(View.GONE);

        holder.WifiPassword.setTag(position);
        //隐藏密码输入框
        holder.WifiPassword.setVisibility(View.GONE);
        holder.ConifgSSID.setTag(position);
        //隐藏无线账号输入框
        holder.ConifgSSID.setVisibility(View.GONE);
        holder.ConifgSSID.setText("exampleWifi");
        // The send handler reads these two hidden fields, so it sends whatever text they hold at
        // click time.
        holder.WifiPassword.setText("YOUR_WIFI_PASSWORD");
        //复用的布局需要重新绑定当前位置
        holder.GoMainBtn.setTag(position);
        holder.SendSSIDPasswordBtn.setTag(position);


        // Each bind installs new listeners that replace the old ones, so a recycled row's buttons
        // act on its current position and holder.
        holder.GoMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断下是否为配网状态
                if (holder.NewbleName.getText().toString().contains("WOSTONPW")) {
                    Toast.makeText(v.getContext(), "设备在配网状态下无法进入检测", Toast.LENGTH_SHORT).show();
                } else {
                    // The position comes from the button's tag rather than the captured getView
                    // argument.
                    int pos = (int) v.getTag();
                    SmallApplication.bleDevice = SmallApplication.scanResultLists.get(pos);
                    Intent bindIntentBLE = new Intent(context, BleService.class);
                    //绑定服务(在应用上下文上, 登录页关闭后服务仍在); 已绑定时先解绑, 重新绑定才会再回调 onServiceConnected 连接所选设备
                    if (BLEbound) {
                        context.getApplicationContext().unbindService(BLEconnection);
                    }
                    // bindService returns false when the service cannot be bound; BLEbound then
                    // stays false, and the next click skips the unbind step.
                    BLEbound = context.getApplicationContext().bindService(bindIntentBLE, BLEconnection, Context.BIND_AUTO_CREATE);
                    holder.GoMainBtn.setText("进入测量中...");
                    // The toast reads the static device just assigned above, not the one at the
                    // row's position.
                    Toast.makeText(context, "正在链接:" + SmallApplication.bleDevice.getName() + "信号值为:" + SmallApplication.bleDevice.getRssi(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        /**
         * 发送配网信息
         */
        holder.SendSSIDPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exceptions thrown while this click runs reach the catch below. The BLE
                // callbacks run later and handle their own failures.
                try {
                    String ssid = holder.ConifgSSID.getText().toString();
                    String password = holder.WifiPassword.getText().toString();
                    // An empty SSID or password stops here with a toast, before any connection is
                    // attempted.
                    if (ssid.equals("")||ssid==null||password.equals("")||password==null){
                        Toast.makeText(v.getContext(), "无线账号和密码不能为空谢谢合作", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //判断下是否为配网状态
                    if (!holder.NewbleName.getText().toString().contains("WOSTONPW")) {
                        Toast.makeText(v.getContext(), "请您在仪器、检测的情况下,按一下设置键,重新扫描设备,后再行配网,谢谢合作", Toast.LENGTH_SHORT).show();
                    } else {
                        int pos = (int) v.getTag();
                        SmallApplication.bleDevice = SmallApplication.scanResultLists.get(pos);
                        // connect returns right away; the callback below drives the remaining
                        // steps in order.
                        SmallApplication.bleManager.connect(SmallApplication.bleDevice,
                                new BleGattCallback() {
                                    @Override
                                    public void onStartConnect() {
                                        Log.d(TAG, "onStartConnect: Ble链接");
                                    }

                                    @Override
                                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                        Log.d(TAG, "onConnectFail: ========================");
                                    }

                                    @Override
                                    public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                        Log.d(TAG, "onConnectSuccess: 设备链接成功" + bleDevice.getName());
                                        // The Handler is tied to the looper of the thread running
                                        // onConnectSuccess. Notify is enabled before any write
                                        // because the device's reply is only seen through
                                        // onCharacteristicChanged.
                                        final Handler handlerNotify = new Handler();
                                        handlerNotify.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SmallApplication.bleManager.notify(bleDevice, SmallApplication.ServiceUUid.toString()
                                                        , SmallApplication.NotifyUUid.toString(), new BleNotifyCallback() {
                                                            @Override
                                                            public void onNotifySuccess() {
                                                                Log.d(TAG, "onNotifySuccess: ");
                                                                new Handler();
                                                                /**
                                                                 * 延时后写入配网数据
                                                                 */
                                                                handlerNotify.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // 写入数据
                                                                        Log.d(TAG, "onConnectSuccess: 准备写入=============================="+"配网信息");
                                                                        BleConfigWiFiNet bleConfigWiFiNet = new BleConfigWiFiNet();
                                                                        List<byte[]> bytelist;
                                                                        try {
                                                                            // ssid and password are the values captured when the
                                                                            // button was clicked, not the fields' current text.
                                                                            bytelist = bleConfigWiFiNet.getConfigSSIDAndPassword(ssid, password);
                                                                            ConfigWriteCallback bleWriteCallback = new ConfigWriteCallback(holder.SendSSIDPasswordBtn);
                                                                            // Sizing uses two passes: the first sums the packet
                                                                            // lengths, and the second copies them in order. The
                                                                            // buffer is exact, so array() holds only the joined
                                                                            // bytes; for example, packets of 20 and 7 bytes give
                                                                            // a 27-byte array.
                                                                            int length = 0;
                                                                            for (byte[] bytes : bytelist) {
                                                                                length += bytes.length;
                                                                            }
                                                                            ByteBuffer byteBuffer = ByteBuffer.allocate(length);
                                                                            for (byte[] bytes : bytelist) {
                                                                                byteBuffer.put(bytes);
                                                                            }
                                                                            // The target is whatever SmallApplication.bleDevice
                                                                            // holds when this runs, not the bleDevice passed to
                                                                            // this callback.
                                                                            SmallApplication.bleManager.write(SmallApplication.bleDevice, SmallApplication.ServiceUUid.toString()
                                                                                    , SmallApplication.WriteUUid.toString(), byteBuffer.array(), bleWriteCallback
                                                                            );
                                                                        } catch (Exception e) {
                                                                            // Failures while building the packets or starting
                                                                            // the write are only printed; the user sees no
                                                                            // toast.
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }, 103L);//103毫秒后发送配网数据

                                                            }

                                                            @Override
                                                            public void onNotifyFailure(BleException exception) {
                                                                Log.d(TAG, "onNotifyFailure: " + exception.toString());
                                                            }

                                                            @Override
                                                            public void onCharacteristicChanged(byte[] data) {
                                                                // The reply must be exactly 14 bytes. The checks
                                                                // below then compare the last three bytes, from the
                                                                // end, to 's', 's' and 'e', so the reply must end in
                                                                // "ess".
                                                                if (data.length == 14) {//初步验证回调的数据是否正确
                                                                    Log.d(TAG, "onCharacteristicChanged: " + data[data.length - 1] + "==" + data[data.length - 2] + "===" + data[data.length - 3]);
                                                                    if (data[data.length - 1] == 's' && data[data.length - 2] == 's' && data[data.length - 3] == 'e') {
                                                                        //说明是配网成功了,那么就将配网成功的信息显示出来
                                                                        Button jButton = v.findViewById(R.id.ListVieew_ConfigWiFiSSIDPasswordBtn);
                                                                        jButton.setText("WiFi设置成功");
                                                                        //关闭Notify
                                                                        SmallApplication.bleManager.stopNotify(bleDevice, SmallApplication.ServiceUUid.toString()
                                                                                , SmallApplication.NotifyUUid.toString());
                                                                    }
                                                                }
                                                                // Every notification is logged in hex, whether or
                                                                // not it matched the success pattern.
                                                                Log.d(TAG, "onCharacteristicChanged:数据长度=" + data.length + "部分数据" + HexUtil.formatHexString(data));

                                                            }
                                                        });
                                            }
                                        }, 102L);
                                    }
                                    /**断开链接:*/
                                    @Override
                                    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                                        Log.d(TAG, "onDisConnected: ===========================" + isActiveDisConnected);
                                        SmallApplication.bleManager.getReConnectCount();
                                    }
                                });
                    }
                } catch (Exception e){
                    // getMessage may be null, in which case the toast shows the text "null".
                    Toast.makeText(v.getContext(), "异常信息请联系管理员"+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The send button is hidden on every row after its listener is set, so the provisioning
        // path only runs if another part of the app shows the button.
        holder.SendSSIDPasswordBtn.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Created once per inflated item and stored in the item's tag, so view lookups are not
     * repeated on every bind.
     */
    class ViewHolder {//list布局的按钮
        Button SendSSIDPasswordBtn;
        Button GoMainBtn;
        TextView NewbleName;
        EditText ConifgSSID;//无线账号
        EditText WifiPassword;//密码


        /**
         * Watchers are attached only here, once per holder, so a recycled view does not gain extra
         * watchers. position sets only the initial tags.
         */
        public ViewHolder(View view, int position) {
            ConifgSSID = view.findViewById(R.id.ConifgWiFiSSID);
            WifiPassword = view.findViewById(R.id.ConifgWiFiPassword);
            NewbleName = view.findViewById(R.id.NewbleName);
            NewbleName.setTag(position);//将位置与文本进行绑定
            SendSSIDPasswordBtn = view.findViewById(R.id.ListVieew_ConfigWiFiSSIDPasswordBtn);
            GoMainBtn = view.findViewById(R.id.ListVieew_GoMainBtn);
            GoMainBtn.setTag(position);//将位置与按钮进行绑定
            SendSSIDPasswordBtn.setTag(position);//将位置与按钮进行绑定
            //添加文本框监听功能
            NewbleName.addTextChangedListener(new BleNameWatcher(this));
            ConifgSSID.setTag(position);//将位置与编辑框进行绑定
            //添加文本框监听功能
            ConifgSSID.addTextChangedListener(new SSIDWatcher(this));
            WifiPassword.setTag(position);//将位置与编辑框进行绑定
            //添加文本框监听功能
            WifiPassword.addTextChangedListener(new PasswordWatcher(this));
        }
    }

    /**
     * 写入数据回调:
     */
   class ConfigWriteCallback extends BleWriteCallback {
        private Button ButtonSuccess;
       public ConfigWriteCallback(Button SendSSIDPasswordBtn) {
           this.ButtonSuccess = SendSSIDPasswordBtn;
       }
       @Override
       public void onWriteSuccess(int current, int total, byte[] justWrite) {
           Log.d(TAG, "onWriteSuccess: =======================应该是写入成功了==============" + current + "total=" + total + "justWrite=====" + HexUtil.encodeHexStr(justWrite));
       }

       @Override
       public void onWriteFailure(BleException exception) {
           Log.d(TAG, "onWriteFailure: 应该是写入失败了=====================================" + exception.toString());
       }
   }
}
