package com.zenvovia.smallactivity;
import androidx.appcompat.app.AppCompatActivity;
public class SettingActivity extends AppCompatActivity { public void saveEditData(String key, String value) { } }
