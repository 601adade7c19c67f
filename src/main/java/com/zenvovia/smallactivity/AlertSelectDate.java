package com.zenvovia.smallactivity;
import androidx.appcompat.app.AppCompatActivity;
public class AlertSelectDate extends AppCompatActivity { }
