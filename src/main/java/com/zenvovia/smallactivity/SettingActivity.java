/*
 * Shows the device list through ListAdapter and keeps each row's edits in a map that saveEditData
 * fills.
 */
package com.zenvovia.smallactivity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvovia.R;
import com.zenvovia.customtextview.ListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备设置:修改名称、显示时长，删除设备
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * 每一行的编辑内容，键是该行的设备ID文字(显示时长再加 ".ShowTime")
     */
    private final Map<String, String> editData = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        ((ListView) findViewById(R.id.DeviceListView)).setAdapter(new ListAdapter(this));
    }

    /**
     * A later call with the same key replaces the earlier value, so only the last edit of each
     * field per row is kept.
     */
    public void saveEditData(String key, String value) {
        editData.put(key, value);
    }
}
