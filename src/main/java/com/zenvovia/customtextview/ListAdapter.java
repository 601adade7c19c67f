/*
 * Shows one editable row per device from SmallApplication.get_Devices(), letting the user change a
 * device's name and loop show time. Each text change in the two edit fields is passed to
 * SettingActivity.saveEditData, keyed by the row's ID label text. The update button writes the
 * name and show time into the device returned by get_Device, serializes it with Gson, and
 * broadcasts it under the action "Send.WebSocket.Message". The delete button broadcasts a delete
 * command carrying the device ID and the user ID. Both buttons find their device through the
 * numeric ID string stored in their tag.
 */
package com.zenvovia.customtextview;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.smallactivity.SettingActivity;

public class ListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;

    /**
     * 构造方法(实例化布局填充类和传进Activity上下文)
     *
     * @param context
     */
    public ListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Built once per inflated item, so the two watchers are attached only once even when the view
     * is recycled.
     */
    class ViewHolder {//list布局的按钮
        Button button;
        Button deletebtn;
        TextView name;
        TextView ID;
        EditText NewDevice;
        EditText payNumber;
        public ViewHolder(View view, int position) {
            payNumber = view.findViewById(R.id.payNumber);
            NewDevice = view.findViewById(R.id.fill_NewDevice_text);
            name = view.findViewById(R.id.fill_Device_OidName);
            ID = view.findViewById(R.id.fill_Device_ID);
            button = view.findViewById(R.id.ListVieew_UpdateBtn);
            deletebtn = view.findViewById(R.id.ListVieew_DeleteBtn);
            NewDevice.setTag(position);
            //添加文本框监听功能
            NewDevice.addTextChangedListener(new NameWatcher(this));
            payNumber.setTag(position);
            //添加文本框监听功能
            payNumber.addTextChangedListener(new ShowTimeWatcher(this));
        }
    }

    /**
     * 创建一个文本切换器监听实现文本框监听功能
     */
    class NameWatcher implements TextWatcher {
        private ViewHolder mHolder;

        public NameWatcher(ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke saves under the row's ID text, which carries the "设备ID:" prefix. The
            // setText calls in getView fire this too. context must be a SettingActivity, or the
            // cast throws.
            //保存编辑内容
            ((SettingActivity) context).saveEditData(mHolder.ID.getText().toString(), s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 显示时长输入框的监听
     */
    class ShowTimeWatcher implements TextWatcher {
        private ViewHolder mHolder;

        public ShowTimeWatcher(ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Saved under the row's ID text plus ".ShowTime", apart from the name watcher's key.
            //保存编辑内容
            ((SettingActivity) context).saveEditData(mHolder.ID.getText().toString() + ".ShowTime", s.toString());

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public int getCount() {
        // The row count comes straight from the static device list; the adapter keeps no copy.
        return SmallApplication.get_Devices().size();
    }

    @Override
    public Device getItem(int position) {
        return SmallApplication.get_Devices().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when devices are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the layout params declared on the item's root
            // view.
            convertView = inflater.inflate(R.layout.item_multiple_confirm, null);
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text set here is saved back through the watchers, under the ID text set first.
        holder.ID.setText("设备ID:" + getItem(position).getDeviceID().intValue());
        // These setText calls must follow the ID label; otherwise, on a recycled row, the watchers
        // would save this row's values under the previous row's key. The int is appended to ""
        // because setText(int) would treat it as a resource id.
        holder.payNumber.setText(getItem(position).get_DeviceLoopShowTime() + "");
        holder.NewDevice.setText(getItem(position).getDeviceName());
        holder.name.setText("当前设备名称:" + getItem(position).getDeviceName());
        // The tag holds the device ID as a decimal string, which the click handlers parse back
        // with Long.parseLong.
        holder.button.setTag(getItem(position).getDeviceID().intValue() + "");
        holder.deletebtn.setTag(getItem(position).getDeviceID().intValue() + "");
        //删除按钮
        holder.deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要发送远程服务器去删除
                Intent i=new Intent();
                i.setAction("Send.WebSocket.Message");
                // For device 12 and user 345, the payload is "DeviceDeleteByClient7F12_345". The
                // list itself is not changed here; the toast says the device is dropped at next
                // login.
                i.putExtra("Send.TCP.WST", "DeviceDeleteByClient7F"+v.getTag().toString()+"_"+ SmallApplication.get_User().get_UserID().longValue());
                v.getContext().sendBroadcast(i);//Send.WebSocket.Message
                android.widget.Toast.makeText(v.getContext(), "编号为:"+v.getTag().toString()+"的设备已执行删除-下次登录时自动剔除", Toast.LENGTH_SHORT).show();
            }
        });
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String NewDeviceName = holder.NewDevice.getText().toString();
                    // The show time is parsed before the device is touched, so empty or
                    // non-numeric input throws NumberFormatException and leaves the device
                    // unchanged.
                    int showtime = Integer.parseInt(holder.payNumber.getText().toString());
                    //这里进行设备名称的修改工作
                    //更新设备名称
                    SmallApplication.get_Device(Long.parseLong(v.getTag().toString())).setDeviceName(NewDeviceName);
                    //更新设备显示时间
                    SmallApplication.get_Device(Long.parseLong(v.getTag().toString())).set_DeviceLoopShowTime(showtime);
                    Device device = SmallApplication.get_Device(Long.parseLong(v.getTag().toString()));
                    /**
                     * 设备名称和显示时长,上传到服务器
                     */
                    Intent i=new Intent();
                    i.setAction("Send.WebSocket.Message");
                    // The payload is the prefix "DeviceUpdateByClient7F" followed by the device's
                    // JSON. Any date fields are written in the "yyyy-MM-dd HH:mm:ss" pattern.
                    i.putExtra("Send.TCP.WST","DeviceUpdateByClient7F"+ new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create()
                            .toJson(device,Device.class));
                    v.getContext().sendBroadcast(i);

                    // The name in the toast is read back through get_Device after the update.
                    android.widget.Toast.makeText(v.getContext(), "编号为:"+Long.parseLong(v.getTag().toString())+"的设备名称,更改为:"+ SmallApplication.get_Device(Long.valueOf(v.getTag().toString())).getDeviceName(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Parse errors and any exception from the lookup or broadcast end up here as a
                    // toast with the exception message.
                    android.widget.Toast.makeText(v.getContext(), "异常信息请联系管理员" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        return convertView;
    }
}
