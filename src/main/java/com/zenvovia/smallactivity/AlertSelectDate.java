/*
 * Lets the user pick a start and an end date and, on OK, formats both, stores them in
 * SmallApplication's static fields and returns them as intent extras. Nothing is checked, so an
 * end date before the start date is returned as picked.
 */
package com.zenvovia.smallactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.global.Constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 选择查询的开始和结束日期，写入 SmallApplication 并以结果码 10010 返回 HistoryDataActivity。
 */
public class AlertSelectDate extends AppCompatActivity {
    private DatePicker startPicker, endPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alert_select_date);
        startPicker = findViewById(R.id.StartDate_Picker);
        endPicker = findViewById(R.id.EndDate_Picker);
    }

    private String format(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so they pass straight through; only
        // the date is replaced, and the time of day stays the current one.
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return new SimpleDateFormat(Constant.TFORMATE_YMD).format(calendar.getTime());
    }

    public void OnSelectDateOk(View view) {
        SmallApplication.HistorySelectdStarTime = format(startPicker);
        SmallApplication.HistorySelectdEndTime = format(endPicker);
        Intent intent = new Intent();
        intent.putExtra("starTime", SmallApplication.HistorySelectdStarTime);
        intent.putExtra("endTime", SmallApplication.HistorySelectdEndTime);
        setResult(10010, intent);
        finish();
    }
}
