/*
 * Drives a full-screen dashboard of environmental readings (temperature, humidity, anion,
 * rainfall, PM1/2.5/10, TVOC, CO2) that are pushed in by broadcast. In local mode every sample is
 * shown. In Net mode only samples whose DeviceDataID matches CurrentDevice are shown;
 * CurrentDevice is chosen in onCreate, rotated by heartBeatRunnable or advanced by
 * OnSwitch_Device_Btn. Each accepted sample is formatted into the number views and then classified
 * by UpTAGStatus into a label and background colour. Button handlers send reset, time-correction
 * and AP commands as broadcasts, register devices over HTTP, rename the title and open related
 * screens. The last good sample is kept in SmallApplication.upDeviceData so a recreated activity
 * can redraw it at once.
 */
package com.zenvovia.smallactivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.netmsg.Comon.ChangeView;
import com.zenvovia.netmsg.Comon.Util;
import com.zenvovia.netmsg.VolleySingleton;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.netmsg.bean.DeviceCommandSend;
import com.zenvovia.netmsg.bean.DeviceData;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds every view reference, the display mode taken from the launching intent, and the
 * device-rotation state shared by the timer and the manual switch button.
 */
public class MainSmallActivity extends AppCompatActivity {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Physical pixel width from the display metrics; the non-tablet font scaling and the anion
     * resizing divide by 1920 and multiply by this.
     */
    private  int screenWidth;
    private  int screenHeight;

    //数据来源模式 local / Net
    private String IsLocal="";

    /**
     * Created when the activity is constructed on the UI thread, so posted runnables run on the
     * main looper and can touch views directly.
     */
    private Handler mHandler = new Handler();

   /**
    * Index into SmallApplication.get_Devices() shared by heartBeatRunnable and
    * OnSwitch_Device_Btn, so a manual switch also moves the automatic rotation on.
    */
   private int DevicesLoopIndex=0;//轮播角标

    //显示日期时间
    private TextView DeviceDataDateTimeNumber;
    //显示数据 温度
    private TextView TemperatureNumber;
    //显示数据 湿度
    private TextView HumidityNumber;
    //显示数据 负离子
    private TextView AnionNumber;
    //显示数据 降雨量
    private TextView RainfallNumber;
    //显示数据 PM 1
    private TextView Pm1Number;
    //显示数据 PM 2.5
    private TextView Pm25Number;
    //显示数据 PM 10
    private TextView Pm10Number;
    //显示数据 VOC
    private TextView TVOCNumber;
    //显示数据 二氧化碳
    private TextView CarbonDioxideNumber;

    private TextView titletop;

    //PM1指数
    private TextView Pm1Status;
    /**
     * Each status label's background is cast to GradientDrawable in onCreate so UpTAGStatus can
     * recolour it in place; the layout must give these labels a shape background or the cast
     * throws.
     */
    private GradientDrawable Pm1StatusBackground;
    //温度指数
    private TextView TemperatureStatus;
    private GradientDrawable TemperatureStatusBackground;
    //湿度指数
    private TextView HumidityStatus;
    private GradientDrawable HumidityStatusBackground;
    //负离子指数
    private TextView AnionStatus;
    /**
     * Image beside the anion status whose drawable is swapped by UpTAGStatus to match the anion
     * band.
     */
    private ImageView AnionCardStatus;
    private GradientDrawable AnionStatusBackground;
    //降雨量指数
    private TextView RainfallStatus;
    private GradientDrawable RainfallStatusBackground;

    //PM2.5指数
    private TextView Pm25Status;
    private GradientDrawable Pm25StatusBackground;

    //PM10指数
    private TextView Pm10Status;
    private GradientDrawable Pm10StatusBackground;

    //TVOC指数
    private TextView TVOCStatus;
    private GradientDrawable TVOCStatusBackground;
    //二氧化碳指数
    private TextView CarbonDioxideStatus;
    private GradientDrawable CarbonDioxideStatusBackground;

    /**
     * Configuration panel shown and hidden by OnConfigBtn, with deviceConfigViewFlag tracking its
     * state.
     */
    private LinearLayout linearLayout;

    /**
     * 初始化名称
     */
    private TextView TemperatureName;
    private TextView HumidityName;
    private TextView Pm25Name;
    private TextView RainfallName;
    private TextView TVOCName;
    private TextView CarbonDioxideName;
    private TextView PM10Name;
    private TextView PM1Name;
    /**
     * 初始化所有单位
     */
    private TextView HumidityUnit;
    private TextView TemperatureUnit;
    private TextView Pm25Unit;
    private TextView RainfallUnit;
    private TextView CarbonDioxideUnit;
    private TextView TVOCUnit;
    private TextView PM10Unit;
    private TextView PM1Unit;

    private TextView explainLeftTemp;
    private TextView explainRightTemp;

    private TextView tag_statusTemp;
    private ImageView flztp_View;
    private TextView fulizhi;

    /**
     * Mirrors the visibility of linearLayout; OnConfigBtn only flips this flag and the panel, so
     * both start in the hidden state.
     */
    private Boolean deviceConfigViewFlag=false;

    /**
     * Ten seconds, expressed in milliseconds.
     */
    private static final long HEART_BEAT_RATE = 10 * 1000;

    /**
     * Anion text size in pixels after onCreate's scaling; the receiver bases every later anion
     * font recalculation on it instead of on the current size, so repeated samples don't shrink
     * the font step by step.
     */
    private  Float AnionNumberSize = 0f;

    /**
     * Reads the screen size, builds the layout, registers the broadcast receivers, binds every
     * view, scales fonts on non-tablet screens, picks the first device to show in Net mode and
     * redraws any cached sample. The receivers are registered before the views are bound, which
     * works because their onReceive runs on this same main thread and can't fire until onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //初始化 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the size in physical pixels, so screenWidth is a pixel count and not
        // a density-independent value.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //修改界面尺寸 基于1920*1080

        ViewGroup root = findViewById(android.R.id.content);
        // Runs against the content root before setContentView, so it sees the window's content
        // container rather than the inflated dashboard.
        ChangeView.changeViewSize(root,screenWidth,screenHeight);

        // Keeps the screen on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout; the ids must exist in it or the later
        // casts and calls throw.
        setContentView(R.layout.main_small_activity);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        doRegisterReceiver();
        //初始化参数
        IsLocal =getIntent().getStringExtra("IsLocal");

        // The launching intent must supply the IsLocal extra; the mode checks in this class call
        // equals or contains on it directly.
        flztp_View=findViewById(R.id.flztp);

        Log.d(TAG, "onCreate: "+IsLocal);
        //显示配置GONE
        linearLayout=findViewById(R.id.deviceConfigView);

        //初始化数据
        DeviceDataDateTimeNumber=findViewById(R.id.date_time_views);

        TemperatureNumber=findViewById(R.id.View_Temperature);
        HumidityNumber=findViewById(R.id.Humidity_View);
        AnionNumber=findViewById(R.id.tv_fulizhi);
        RainfallNumber=findViewById(R.id.Rainfall_View);
        Pm1Number=findViewById(R.id.PM1_View); //PM1.0
        Pm25Number=findViewById(R.id.Pm25_View);
        Pm10Number=findViewById(R.id.PM10_View);
        TVOCNumber=findViewById(R.id.TVOC_View);
        CarbonDioxideNumber=findViewById(R.id.CarbonDioxide_View);

        //初始化状态和背景
        TemperatureStatus = findViewById(R.id.Temperature_Status);
        // The cast gives direct access to the shape so setColor can change its fill without
        // replacing the drawable.
        TemperatureStatusBackground = (GradientDrawable) TemperatureStatus.getBackground();

        HumidityStatus = findViewById(R.id.Humidity_Status);
        HumidityStatusBackground = (GradientDrawable) HumidityStatus.getBackground();

        AnionStatus = findViewById(R.id.Anion_Status);
        AnionCardStatus=findViewById(R.id.AnionCard);
        AnionStatusBackground = (GradientDrawable) AnionStatus.getBackground();

        RainfallStatus = findViewById(R.id.Rainfall_Status);
        RainfallStatusBackground = (GradientDrawable) RainfallStatus.getBackground();

        Pm1Status=findViewById(R.id.PM1_Status);
        Pm1StatusBackground = (GradientDrawable) Pm1Status.getBackground();

        Pm25Status = findViewById(R.id.PM25_Status);
        Pm25StatusBackground = (GradientDrawable) Pm25Status.getBackground();

        Pm10Status = findViewById(R.id.PM10_Status);
        Pm10StatusBackground = (GradientDrawable) Pm10Status.getBackground();

        TVOCStatus = findViewById(R.id.TVOC_Status);
        TVOCStatusBackground = (GradientDrawable) TVOCStatus.getBackground();

        CarbonDioxideStatus = findViewById(R.id.CarbonDioxide_Status);
        CarbonDioxideStatusBackground = (GradientDrawable) CarbonDioxideStatus.getBackground();

        TemperatureName=findViewById(R.id.TemperatureName_View);
        HumidityName=findViewById(R.id.HumidityName_View);
        Pm25Name=findViewById(R.id.Pm25Name_View);
        RainfallName=findViewById(R.id.RainfallName_View);
        TVOCName=findViewById(R.id.TVOCName_View);
        CarbonDioxideName=findViewById(R.id.CarbonDioxideName_View);
        PM10Name=findViewById(R.id.PM10Name_View);
        PM1Name=findViewById(R.id.PM1Name_View);

        //所有单位
        HumidityUnit=findViewById(R.id.HumidityUnit_View);
        TemperatureUnit=findViewById(R.id.TemperatureUnit_View);
        Pm25Unit=findViewById(R.id.Pm25Unit_View);
        RainfallUnit=findViewById(R.id.RainfallUnit_View);
        CarbonDioxideUnit=findViewById(R.id.CarbonDioxideUnit_View);
        TVOCUnit=findViewById(R.id.TVOCUnit_View);
        PM10Unit=findViewById(R.id.PM10Unit_View);
        PM1Unit=findViewById(R.id.PM1Unit_View);

        //解释说明 每条UI介绍
        explainLeftTemp=findViewById(R.id.explainLeft);
        explainRightTemp=findViewById(R.id.explainRight);

        //中间文字描述
        tag_statusTemp=findViewById(R.id.tag_status);

        //顶部标题
        titletop=findViewById(R.id.topTitle);

        // The title saved by OnAlertTitleBox, with a built-in default when none has been saved;
        // Net mode replaces it further down with the device name and ID.
        SharedPreferences MainSmall = getSharedPreferences("ActivityTitleName", MODE_PRIVATE);
        String MainSmallName = MainSmall.getString("MainSmallName", "样例环境监测云");
        titletop.setText(MainSmallName);


        Log.d(TAG, "onCreate:-2 宽度" + screenHeight);
        Log.d(TAG, "onCreate:-2 宽度" + screenWidth);
        //修改UI的大小-------- 乘不同的缩放比例-----------

        Float size = 1.6f;
        Float upStep = 0.2f;
        Float unitStep = 0.1f;

        // Scaling only runs when Util.isPad reports the device is not a tablet. It has two stages:
        // a fixed multiplier (numbers 1.6, status labels and names 1.8, units 1.9), then a
        // proportional scale to screenWidth/1920.
        if(!Util.isPad(this.getBaseContext())){
            // The text size is read back in pixels and set in pixels, so each call multiplies the
            // current size: for example 30px becomes 30 * 1.8 = 54px.
            TemperatureStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureStatus.getTextSize() * (size + upStep));
            HumidityStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityStatus.getTextSize() * (size + upStep));
            RainfallStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallStatus.getTextSize() * (size + upStep));
            Pm1Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1Status.getTextSize() * (size + upStep));
            Pm25Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Status.getTextSize() * (size + upStep));
            Pm10Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10Status.getTextSize() * (size + upStep));
            TVOCStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCStatus.getTextSize() * (size + upStep));
            CarbonDioxideStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideStatus.getTextSize() * (size + upStep));

            //工具栏数据控件

            TemperatureNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureNumber.getTextSize() * (size));
            HumidityNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityNumber.getTextSize() * (size));

            AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnionNumber.getTextSize() * (size));
            AnionNumberSize=AnionNumber.getTextSize();
            RainfallNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallNumber.getTextSize() * (size));
            Pm1Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1Number.getTextSize() * (size));
            Pm25Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Number.getTextSize() * (size));
            Pm10Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10Number.getTextSize() * (size));
            TVOCNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCNumber.getTextSize() * (size));

            CarbonDioxideNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideNumber.getTextSize() * (size));

            // Names use the same 1.8 factor as the status labels.
            TemperatureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureName.getTextSize() * (size + upStep));
            HumidityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityName.getTextSize() * (size + upStep));

            Pm25Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Name.getTextSize() * (size + upStep));
            RainfallName.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallName.getTextSize() * (size + upStep));

            TVOCName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCName.getTextSize() * (size + upStep));
            CarbonDioxideName.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideName.getTextSize() * (size + upStep));
            PM10Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10Name.getTextSize() * (size + upStep));
            PM1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1Name.getTextSize() * (size + upStep));

            //单位
            HumidityUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityUnit.getTextSize() * (size + upStep + unitStep));
            // Units get the largest factor, 1.6 + 0.2 + 0.1 = 1.9; for example 20px becomes 38px.
            TemperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureUnit.getTextSize() * (size + upStep + unitStep));

            Pm25Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Unit.getTextSize() * (size + upStep + unitStep));
            RainfallUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallUnit.getTextSize() * (size + upStep + unitStep));

            CarbonDioxideUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideUnit.getTextSize() * (size + upStep + unitStep));
            TVOCUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCUnit.getTextSize() * (size + upStep + unitStep));
            PM10Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10Unit.getTextSize() * (size + upStep + unitStep));
            PM1Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1Unit.getTextSize() * (size + upStep + unitStep));

            //解释说明 每条UI介绍
            explainLeftTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainLeftTemp.getTextSize() * (size)-5);
            // The 5px is subtracted after multiplying: 30px becomes 30 * 1.6 - 5 = 43px.
            explainRightTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainRightTemp.getTextSize() * (size)-5);
            titletop.setTextSize(TypedValue.COMPLEX_UNIT_PX, titletop.getTextSize() * (size + upStep));
            tag_statusTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tag_statusTemp.getTextSize()*(size));
            AnionStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnionStatus.getTextSize() * (size));

            Log.d(TAG, "onCreate: 宽度"+AnionStatus.getLayoutParams().width);
            // Widens the anion status box by 70 pixels so the enlarged text fits, then reassigns
            // the params so the change is applied on the next layout.
            AnionStatus.getLayoutParams().width=AnionStatus.getLayoutParams().width+70;
            Log.d(TAG, "onCreate: 宽度"+AnionStatus.getLayoutParams().width);
            AnionStatus.setLayoutParams(AnionStatus.getLayoutParams());

            //按屏幕宽度相对1920等比缩放
            Float FontSizes=((AnionNumber.getTextSize()-60)/1920)*screenWidth;
            // Second stage for anion, which first takes 60px off: a 120px size on a 1280px-wide
            // screen becomes (120 - 60) / 1920 * 1280 = 40px.
            AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
            Log.d(TAG, "onCreate: FontSizes"+AnionNumber.getTextSize());

            // Plain proportional scaling: 54px on a 1280px screen gives 54 / 1920 * 1280 = 36px;
            // on a 1920px screen the size is unchanged.
            Float TemperatureStatusSize=(TemperatureStatus.getTextSize()/1920)*screenWidth;
            TemperatureStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureStatusSize);

            Float HumidityStatusSize=(HumidityStatus.getTextSize()/1920)*screenWidth;
            HumidityStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityStatusSize);

            Float RainfallStatusSize=(RainfallStatus.getTextSize()/1920)*screenWidth;
            RainfallStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallStatusSize);

            Float Pm1StatusSize=(Pm1Status.getTextSize()/1920)*screenWidth;

            Pm1Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1StatusSize);

            // PM2.5 status, CO2 status, humidity number and CO2 unit lose 60px before scaling, as
            // anion does, which makes them smaller than their neighbours.
            Float Pm25StatusSize=((Pm25Status.getTextSize()-60)/1920)*screenWidth;
            Pm25Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25StatusSize);

            Float Pm10StatusSize=(Pm10Status.getTextSize()/1920)*screenWidth;
            Pm10Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10StatusSize);

            Float TVOCStatusSize=(TVOCStatus.getTextSize()/1920)*screenWidth;
            TVOCStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCStatusSize);
            //差额平衡
            Float CarbonDioxideStatusSize=((CarbonDioxideStatus.getTextSize()-60)/1920)*screenWidth;
            // The 60px offset evens out the difference between this label and the others in the
            // row.
            CarbonDioxideStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideStatusSize);

            Float TemperatureNumberSize=(TemperatureNumber.getTextSize()/1920)*screenWidth;
            TemperatureNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureNumberSize);

            // Same 60px offset as the anion number before the width scaling.
            Float HumidityNumberSize=((HumidityNumber.getTextSize()-60)/1920)*screenWidth;
            HumidityNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityNumberSize);

            Float RainfallNumberSize=(RainfallNumber.getTextSize()/1920)*screenWidth;
            RainfallNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallNumberSize);

            Float Pm1NumberSize=(Pm1Number.getTextSize()/1920)*screenWidth;
            Pm1Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1NumberSize);

            Float Pm25NumberSize=(Pm25Number.getTextSize()/1920)*screenWidth;
            Pm25Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25NumberSize);

            Float Pm10NumberSize=(Pm10Number.getTextSize()/1920)*screenWidth;
            Pm10Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10NumberSize);

            Float TVOCNumberSize=(TVOCNumber.getTextSize()/1920)*screenWidth;
            TVOCNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCNumberSize);

            Float CarbonDioxideNumberSize=(CarbonDioxideNumber.getTextSize()/1920)*screenWidth;
            CarbonDioxideNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideNumberSize);

            Float TemperatureNameSize=(TemperatureName.getTextSize()/1920)*screenWidth;
            TemperatureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureNameSize);

            Float HumidityNameSize=(HumidityName.getTextSize()/1920)*screenWidth;
            HumidityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityNameSize);

            Float Pm25NameSize=(Pm25Name.getTextSize()/1920)*screenWidth;
            Pm25Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25NameSize);

            Float RainfallNameSize=(RainfallName.getTextSize()/1920)*screenWidth;
            RainfallName.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallNameSize);

            Float TVOCNameSize=(TVOCName.getTextSize()/1920)*screenWidth;
            TVOCName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCNameSize);

            Float CarbonDioxideNameSize=(CarbonDioxideName.getTextSize()/1920)*screenWidth;
            CarbonDioxideName.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideNameSize);

            Float PM10NameSize=(PM10Name.getTextSize()/1920)*screenWidth;
            PM10Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10NameSize);

            Float PM1NameSize=(PM1Name.getTextSize()/1920)*screenWidth;
            PM1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1NameSize);

            //修改单位

            Float HumidityUnitSize=(HumidityUnit.getTextSize()/1920)*screenWidth;
            HumidityUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityUnitSize);

            Float TemperatureUnitSize=(TemperatureUnit.getTextSize()/1920)*screenWidth;
            TemperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureUnitSize);


            Float Pm25UnitSize=(Pm25Unit.getTextSize()/1920)*screenWidth;
            Pm25Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25UnitSize);

            Float RainfallUnitSize=(RainfallUnit.getTextSize()/1920)*screenWidth;
            RainfallUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallUnitSize);


            // CO2 unit also takes the 60px offset, unlike the other units.
            Float CarbonDioxideUnitSize=((CarbonDioxideUnit.getTextSize()-60)/1920)*screenWidth;
            CarbonDioxideUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideUnitSize);

            Float TVOCUnitSize=(TVOCUnit.getTextSize()/1920)*screenWidth;
            TVOCUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCUnitSize);

            Float PM10UnitSize=(PM10Unit.getTextSize()/1920)*screenWidth;
            PM10Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10UnitSize);

            Float PM1UnitSize=(PM1Unit.getTextSize()/1920)*screenWidth;
            PM1Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1UnitSize);

            //解释说明 每条UI介绍
            Float explainLeftTempSize=(explainLeftTemp.getTextSize()/1920)*screenWidth;
            explainLeftTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainLeftTempSize);

            Float explainRightTempSize=(explainRightTemp.getTextSize()/1920)*screenWidth;
            explainRightTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainRightTempSize);

            Float titletopSize=(titletop.getTextSize()/1920)*screenWidth;
            titletop.setTextSize(TypedValue.COMPLEX_UNIT_PX, titletopSize);

        }
        // Captured after both scaling stages, or straight from the layout on tablets, and later
        // used by the receiver as the anion font basis.
        AnionNumberSize=AnionNumber.getTextSize();
        //启动定时器
        if (IsLocal.equals("Net")) {
            // Automatic rotation starts only with more than one device; the first delay comes from
            // the first device's loop show time.
            if(SmallApplication.get_Devices().size() > 0) {
                if (SmallApplication.get_Devices().size() > 1) {
                    // Rotation keeps going by having heartBeatRunnable repost itself; onDestroy
                    // removes it.
                    mHandler.postDelayed(heartBeatRunnable, SmallApplication.get_Devices().get(0).get_DeviceLoopShowTime());
                } else {
                    // With exactly one device there is nothing to rotate, so that device becomes
                    // current right away.
                    CurrentDevice = SmallApplication.get_Devices().get(0);
                }
            }
            //选中设置为显示的设备
            for (Device dev : SmallApplication.get_Devices()) {
                // A device flagged for display overrides the choice above; if several are flagged,
                // the last one in the list wins.
                if (dev.get_DeviceIsShow() == true) {
                    CurrentDevice = dev;
                }
            }
            // In Net mode CurrentDevice is never left null, which the receiver relies on when it
            // compares device IDs.
            if (CurrentDevice == null) {
                if (SmallApplication.get_Devices().size() > 0) {
                    CurrentDevice = SmallApplication.get_Devices().get(0);
                } else {
                    // With no devices a placeholder Device carrying only an explanatory name is
                    // used; its ID matches no incoming sample, so nothing is displayed.
                    CurrentDevice = new Device();
                    CurrentDevice.setDeviceName("您账户下没有任何设备请与生产");

                }
            }
            // Shows the name followed directly by the ID, with no separator, replacing the saved
            // custom title.
            titletop.setText(CurrentDevice.getDeviceName()+CurrentDevice.getDeviceID());
        }

        //显示断链前缓存的数据
    if(SmallApplication.upDeviceData!=null)
    {
        // Redraws the sample cached before the activity was recreated; ShowUIData skips it if it
        // is null, has no positive anion value or belongs to another device.
        ShowUIData(SmallApplication.upDeviceData);
        Log.d(TAG,"=====================================断链后拼接数据");
    }else {
        Log.d(TAG,"=====================================第一次显示");
    }
    }
    //开启沉浸式

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplied every time focus comes back, because dialogs or system gestures can bring the
        // bars back; IMMERSIVE_STICKY lets them hide again by themselves.
        if (hasFocus) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Shows the anion status text size in pixels as a toast, which helps when tuning the scaling
     * factors.
     */
    public void OnTest(View view) {
        Toast.makeText(this, String.valueOf(AnionStatus.getTextSize()), 100).show();
    }
    //显示操作
    public void OnConfigBtn(View view) {
        // Toggles the configuration panel and keeps deviceConfigViewFlag in step with its
        // visibility.
        if(deviceConfigViewFlag==false){
            linearLayout.setVisibility(View.VISIBLE);
            deviceConfigViewFlag=true;
        }else
        {
            linearLayout.setVisibility(View.GONE);
            deviceConfigViewFlag=false;
        }
    }
    //跳转参数配置页面
    public void OnSeeting_Btn(View view) {
        // Opens the settings screen on top of this one without finishing it.
        startActivity(new Intent(MainSmallActivity.this, SettingActivity.class));
    }
    //轮播数据
    private Runnable heartBeatRunnable = new Runnable() {
        // Moves to the next device in the global list, wrapping to 0 past the end, and shows its
        // name. With 3 devices, index 2 becomes 3, which is past the last index 2, so it resets to
        // 0.
        @Override
        public void run() {
            Log.e(TAG, "轮播数据开始");
            //从全局拿数据
            DevicesLoopIndex++;
            // The bound is re-read on every tick, so a device list that shrinks between ticks
            // still wraps into range unless it becomes empty.
            if (DevicesLoopIndex > SmallApplication.get_Devices().size() - 1) {
                DevicesLoopIndex = 0;
            }
            // Only the selection and title change here; new readings appear when the receiver gets
            // a sample whose ID matches this device.
            CurrentDevice = SmallApplication.get_Devices().get(DevicesLoopIndex);
            titletop.setText(CurrentDevice.getDeviceName());

            Log.d(TAG, "轮播数据执行完");
            // Reschedules itself after ten times the new device's loop show time, so each device
            // can stay on screen for a different length of time.
            mHandler.postDelayed(this,CurrentDevice.get_DeviceLoopShowTime()*10);
        }
    };

    //当前设备
    private Device CurrentDevice = null;
    //手动选择的设备
    private Device SelectCurrentDevice = null;
    //切换设备数据显示
    public void OnSwitch_Device_Btn(View view) {
        // Moves manually to the next device and redraws its last cached sample. Any exception is
        // caught and printed; with an empty list, for example, the index wraps to 0 and get(0)
        // throws, leaving the screen unchanged.
        try {
            DevicesLoopIndex++;
            if (DevicesLoopIndex > SmallApplication.get_Devices().size() - 1) {
                DevicesLoopIndex = 0;
            }
            // Uses the same DevicesLoopIndex as heartBeatRunnable, so the automatic rotation
            // continues from the device chosen here.
            CurrentDevice = SmallApplication.get_Devices().get(DevicesLoopIndex);
            titletop.setText(CurrentDevice.getDeviceName());
            //更新数据
            ShowUIData(SmallApplication.getDeviceDataByDeviceID(CurrentDevice.getDeviceID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //环境初始化归零
    public void onResetData(View view) {
        // The two mode checks use contains and are independent, so a mode string holding both
        // words would send both commands.
        if (IsLocal.contains("local")) {
            Intent GetDataIntent = new Intent();
            // Local commands go to the TCP service by broadcast, with the command word in the
            // Send.TCP.WST extra.
            GetDataIntent.setAction("Send.TcpService.Message");
            GetDataIntent.putExtra("Send.TCP.WST", "ResetData");
            // The toast appears as soon as the broadcast is sent; there is no acknowledgement from
            // the device.
            sendBroadcast(GetDataIntent);
            Toast.makeText(this, "归零完毕-请耐心等待", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 归零按钮响应完毕");
        }
        if (IsLocal.contains("Net")) {
            // In Net mode a target device is required; if none has been chosen yet the user is
            // asked to wait and nothing is sent.
            if (CurrentDevice == null) {
                Toast.makeText(this, "服务链接中.请稍后...", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent GetDataIntent = new Intent();
            GetDataIntent.setAction("Send.WebSocket.Message");
            // The remote command sets user ID, target device ID, a fixed send time, command number
            // 4 and an empty command text.
            DeviceCommandSend deviceCommandSend = new DeviceCommandSend();
            // Gson date format for any Date fields; the send time here is already a string.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // Goes out with the command state set to false.
            deviceCommandSend.setCommandState(false);
            //用户id
            deviceCommandSend.setUserID(SmallApplication.get_User().get_UserID());
            //设备id
            deviceCommandSend.setSendDeviceID(CurrentDevice.getDeviceID());
            //时间
            deviceCommandSend.setSendTime("1988-1-1 0:0:0");
            //命令编号
            deviceCommandSend.setSendDeviceCommandID(4L);
            //命令名称
            deviceCommandSend.setSendCommand("");

            // The JSON is sent after a fixed text prefix in the same extra key that local commands
            // use, but to the WebSocket action instead of the TCP one.
            GetDataIntent.putExtra("Send.TCP.WST", "DeviceCommandSend7F" + gson.toJson(deviceCommandSend));
            sendBroadcast(GetDataIntent);
            Toast.makeText(this, "远程归零完毕-请耐心等待", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 远程按钮响应完毕");
        }
    }

    //校时按钮
    public void onCorrectingTime(View view) {
        // Same two-path dispatch as onResetData; the intent is built once and its action is set on
        // whichever path runs.
        Intent GetDataIntent = new Intent();
        // Local mode sends the plain CorrectingTime command word.
        if (IsLocal.contains("local")) {
            GetDataIntent.setAction("Send.TcpService.Message");
            GetDataIntent.putExtra("Send.TCP.WST", "CorrectingTime");
            sendBroadcast(GetDataIntent);
            Toast.makeText(this, "校时完毕", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 归零按钮响应完毕");
        }
        // Remote time correction uses the same DeviceCommandSend fields as the reset, with command
        // number 2.
        if (IsLocal.contains("Net")) {
            if (CurrentDevice == null) {
                Toast.makeText(this, "服务链接中.请稍后...", Toast.LENGTH_SHORT).show();
                return;
            }
            GetDataIntent.setAction("Send.WebSocket.Message");
            //定义实体 设备命令类
            DeviceCommandSend deviceCommandSend = new DeviceCommandSend();
            // New Gson configured the same way as in onResetData.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            deviceCommandSend.setCommandState(false);
            //用户id
            deviceCommandSend.setUserID(SmallApplication.get_User().get_UserID());
            Log.d(TAG, "========================" + deviceCommandSend.getUserID());
            //设备id
            deviceCommandSend.setSendDeviceID(CurrentDevice.getDeviceID());
            //时间
            deviceCommandSend.setSendTime("1988-1-1 0:0:0");
            //命令内容
            deviceCommandSend.setSendCommand("");
            //命令编号
            deviceCommandSend.setSendDeviceCommandID(2L);

            // Serialised once so the exact payload can be logged after it is broadcast.
            String sendMsg = gson.toJson(deviceCommandSend);
            // The same prefix as in onResetData marks this extra as a device command.
            GetDataIntent.putExtra("Send.TCP.WST", "DeviceCommandSend7F" + sendMsg);
            sendBroadcast(GetDataIntent);
            Toast.makeText(this, "远程校时完毕", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 远程校时按钮响应完毕" + sendMsg);
        }
        return;
    }

    //开启AP
    public void onEnableAPBtn(View view) {
        // Only local mode has an AP command; in Net mode the button does nothing.
        if (IsLocal.contains("local")) {
            Intent GetDataIntent = new Intent();
            GetDataIntent.setAction("Send.TcpService.Message");
            GetDataIntent.putExtra("Send.TCP.WST", "EnableAP");
            sendBroadcast(GetDataIntent);
            Toast.makeText(this, "启用AP命令发送完毕", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a string such as "Mon Jan 05 2015 03:04:05 GMT" into "2015-01-05 03:04:05" in the
     * device's default time zone. Null or empty input gives an empty string.
     */
    public String changeGmtTimeToDateTime(String gmtTime) {
        String currentTime = "";

        // The input is parsed with English names so weekday and month abbreviations parse the same
        // whatever the device locale.
        SimpleDateFormat formatUTC = new SimpleDateFormat("EEE MMM dd yyyy hh:mm:ss z", Locale.ENGLISH);
        SimpleDateFormat formatGMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateUTC = null;
            // Input that is null or empty skips parsing and returns the initial empty string.
            if (gmtTime != null && !gmtTime.equals("")) {
                try {
                    dateUTC = formatUTC.parse(gmtTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // When parsing fails dateUTC stays null, format throws, the outer catch handles it
                // and the method returns an empty string.
                currentTime = formatGMT.format(dateUTC);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Never returns null; the result is either the formatted date or "".
        return currentTime;
    }

    //自定义标题
    public void OnAlertTitleBox(View view) {
        // Opens a dialog pre-filled with the saved title; saving stores the text and shows it at
        // once.
        final EditText inputServer = new EditText(this);
        SharedPreferences pref = getSharedPreferences("ActivityTitleName", MODE_PRIVATE);
        String name = pref.getString("MainSmallName", "样例环境监测云");
        inputServer.setText(name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null listener on the negative button just closes the dialog without saving.
        builder.setTitle("名称设置").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String serverName = inputServer.getText().toString();
                Log.d(TAG, "onClick: 点击了保存");

                // Writes to the same preference file and key that onCreate reads, so the title
                // survives restarts.
                SharedPreferences.Editor editor = getSharedPreferences("ActivityTitleName", MODE_PRIVATE).edit();
                editor.putString("MainSmallName", serverName);

                // commit writes synchronously before the toast, unlike apply.
                editor.commit();

                Toast.makeText(MainSmallActivity.this, "名称保存成功", Toast.LENGTH_SHORT).show();
                // Updates the visible title right away without recreating the activity; an empty
                // entry is saved and shown as an empty title.
                titletop.setText(inputServer.getText().toString());
            }

        });
        builder.show();
        Log.d(TAG, "OnAlertTitleBox:===============================================");
    }

    //跳转指数图表
    public void OnClickAnionGo(View view){
        // Opens the per-item chart screen, passing on the data mode and which measurement to
        // chart.
        Intent AnionIntent = new Intent(this, MonitoringItems.class);
        AnionIntent.putExtra("IsLocal",IsLocal);
        AnionIntent.putExtra("ViewType","Anion");
        startActivity(AnionIntent);
    }

    /**
     * Same screen as OnClickAnionGo, with CarbonDioxide as the measurement.
     */
    public void OnClickCarbonDioxideGo(View view){
        Intent Co2Intent = new Intent(this, MonitoringItems.class);
        Co2Intent.putExtra("IsLocal",IsLocal);
        Co2Intent.putExtra("ViewType","CarbonDioxide");
        startActivity(Co2Intent);
    }

    /**
     * Same screen, showing Rainfall.
     */
    public void OnClickRainfallGo(View view){
        Intent RainfallIntent = new Intent(this, MonitoringItems.class);
        RainfallIntent.putExtra("IsLocal",IsLocal);
        RainfallIntent.putExtra("ViewType","Rainfall");
        startActivity(RainfallIntent);
    }

    /**
     * Same screen, showing TVOC.
     */
    public void OnClickTVOCGo(View view){
        Intent TVOCGoIntent = new Intent(this, MonitoringItems.class);
        TVOCGoIntent.putExtra("IsLocal",IsLocal);
        TVOCGoIntent.putExtra("ViewType","TVOC");
        startActivity(TVOCGoIntent);
    }

    /**
     * Kept in fields so onDestroy can unregister the same instances that were registered.
     */
    private ZenvoViaMessageReceiver zenvoViaMessageReceiver;
    private ZenvoViaMessageReceiverError zenvoViaMessageReceiverError;

    /**
     * Registers two receivers for app-internal actions, one for data samples and one for service
     * exceptions.
     */
    private void doRegisterReceiver() {
        zenvoViaMessageReceiver = new ZenvoViaMessageReceiver();
        IntentFilter filter = new IntentFilter("com.servicecallback.content");
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver, which the
        // TCP and WebSocket services must send from inside the app.
        ContextCompat.registerReceiver(this, zenvoViaMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //获取错误BroadcastReceiver
        zenvoViaMessageReceiverError = new ZenvoViaMessageReceiverError();
        IntentFilter Errorfilter = new IntentFilter("com.servicecallback.Exception");
        // The exception receiver is registered with the same non-exported flag.
        ContextCompat.registerReceiver(this, zenvoViaMessageReceiverError, Errorfilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    //关闭页面时注销广播并停止轮播
    @Override
    protected void onDestroy() {
        // Both receivers must have been registered in onCreate; unregistering one that isn't
        // registered throws IllegalArgumentException.
        unregisterReceiver(zenvoViaMessageReceiver);
        unregisterReceiver(zenvoViaMessageReceiverError);
        // Stops the rotation so the handler doesn't keep a reference to this finished activity or
        // update its views.
        mHandler.removeCallbacks(heartBeatRunnable);
        super.onDestroy();
    }

    /**
     * Receives broadcasts with the service exception action and reads the Exception extra.
     */
    private class ZenvoViaMessageReceiverError extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The text is read into a local variable only; nothing on screen changes.
            String Exception = intent.getStringExtra("Exception");
        }
    }

    //截取小数点前的部分
    public String conversionTime(String Text) {
        // Returns everything before the first '.', for example "35.7" becomes "35". Text with no
        // dot is returned whole and "" gives "". A null argument throws NullPointerException at
        // Text.length().
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < Text.length(); i++) {
            // Stops at the first dot, so "1.2.3" gives "1".
            if (Text.charAt(i) == '.') {
                return buffer.toString();
            }
            buffer.append(Text.charAt(i));
        }
        // Reached only when the text has no dot.
        return buffer.toString();
    }

    /**
     * Parses each pushed sample, caches it and, if it is for the shown device, writes every value
     * into its view and updates the status labels. Runs on the main thread, so the views can be
     * updated directly.
     */
    private class ZenvoViaMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到数据，更新UI
            String DeviceDataStr = intent.getStringExtra("message");

            // Dates in the JSON must use this pattern, or Gson can't parse them.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // A network-error marker only triggers a toast; processing continues, and in Net mode
            // a message without DeviceDataID is then ignored.
            if (DeviceDataStr.contains("Error2")) {
                Toast.makeText(MainSmallActivity.this, "网络状态不佳,请检查...", 100).show();
            }
            // Net mode uses equals("Net") here, while the command buttons use contains; any other
            // mode value is handled by the local branch.
            if (IsLocal.equals("Net")) {
                // Only JSON containing the DeviceDataID field name is treated as a sample; other
                // messages are skipped.
                if (DeviceDataStr.contains("DeviceDataID")) {
                    // Gson throws JsonSyntaxException on malformed text, and nothing here catches
                    // it.
                    DeviceData deviceData = gson.fromJson(DeviceDataStr, DeviceData.class);
                    //设置全局
                    SmallApplication.upDeviceData =deviceData;
                       // The displayed PM1 is derived from PM2.5 as 5% higher: a PM2.5 of 40 gives
                       // a PM1 of 42. Whatever PM1 the device sent is overwritten.
                       deviceData.setPm1(deviceData.getPm25()*1.05f);



                    // Samples with an anion value of zero or less are not drawn or added to the
                    // per-device cache, though they were already stored as the global last sample
                    // just above.
                    if(deviceData.getAnion()<=0){
                        return;
                    }
                    // The device ID is copied from DeviceDataID so SmallApplication.add and
                    // getDeviceDataByDeviceID can key the cache by device.
                    deviceData.setDeviceID(deviceData.getDeviceDataID());
                    // Every valid sample is cached, even one for another device, so switching
                    // devices can show that device's last reading at once.
                    SmallApplication.add(deviceData);
                    // Samples for other devices stop here. CurrentDevice is always set in Net mode
                    // by onCreate.
                    if (!deviceData.getDeviceDataID().equals(CurrentDevice.getDeviceID())) {
                        return;
                    }

                    //显示日期时间
                    DeviceDataDateTimeNumber.setText(deviceData.getDeviceDataDateTime());
                    //显示数据 温度 0.1
                    TemperatureNumber.setText(format2(deviceData.getTemperature()));
                    // format2 runs first and the field is then blanked when the reading is NaN, so
                    // NaN never stays on screen.
                    if(Float.isNaN(deviceData.getTemperature())){
                        TemperatureNumber.setText("");
                    }
                    //显示数据 湿度
                    HumidityNumber.setText(format2(deviceData.getHumidity()));
                    if(Float.isNaN(deviceData.getHumidity())){
                        HumidityNumber.setText("");
                    }

                    //显示数据 负离子
                    int value = deviceData.getAnion().intValue();
                    // Converts to int first, so the string holds only the whole digits and its
                    // length tells how many digits there are.
                    String targeAnion = conversionTime(String.valueOf(value));
                    // Up to five digits (below 100000) the value is shown as it is; for example
                    // 2345.6 shows "2345".
                    if (targeAnion.length() <= 5) {
                        String Anion = conversionTime(targeAnion);
                        AnionNumber.setText(Anion);
                    }

                    // Six or more digits are shown in units of ten thousand with the 万 suffix:
                    // 123456 becomes 12.3456, then "12" and "12万".
                    if (targeAnion.length() >= 6) {
                        //获取原始小数
                        float anionValue = deviceData.getAnion().floatValue();
                        // Divides the float reading, not the truncated int, so conversionTime
                        // below drops the fraction of the scaled value.
                        Float AnionTmpNumber = anionValue / 10000;
                        // Truncates rather than rounds: 199999 gives "19万".
                        targeAnion = conversionTime(String.valueOf(AnionTmpNumber)) + "万";

                        //屏幕大小
                            Float FontSize = AnionNumberSize;
                            // The font size worked out in this block is not passed to setTextSize;
                            // only the branch below changes the font.
                            if (targeAnion.length() >= 5) {
                                FontSize = (AnionNumberSize / 1920) * screenWidth;
                            } else if (targeAnion.length() >= 6) {
                                targeAnion = format2(deviceData.getAnion().floatValue()) + "万";


                                FontSize = (AnionNumberSize / 1920) * screenWidth;


                                // Takes 60px off the current size each time this branch runs.
                                AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnionNumber.getTextSize() - 60);

                            }
                            // Only six-digit-or-longer readings are written here; shorter ones
                            // were already written above.
                            AnionNumber.setText(targeAnion);
                        }

                    //降雨量
                    RainfallNumber.setText(deviceData.getRainfall().toString());
                    // Rainfall is shown with its full Float.toString text, for example "0.05",
                    // unlike the PM values which are truncated.
                    if(Float.isNaN(deviceData.getRainfall())){
                        RainfallNumber.setText("");
                    }
                    //PM1
                    Pm1Number.setText(conversionTime(deviceData.getPm1().toString()));
                    // The PM readings are truncated to whole numbers: 35.9 shows "35".
                    if(Float.isNaN(deviceData.getPm1())){
                        Pm1Number.setText("");
                    }
                    //PM 2.5
                    Pm25Number.setText(conversionTime(deviceData.getPm25().toString()));
                    if(Float.isNaN(deviceData.getPm25())){
                        Pm25Number.setText("");
                    }
                    //显示数据 PM 10
                    Pm10Number.setText(conversionTime(deviceData.getPm10().toString()));
                    if(Float.isNaN(deviceData.getPm10())){
                        Pm10Number.setText("");
                    }

                    //显示数据 VOC
                    TVOCNumber.setText(conversionTime(deviceData.getTVOC().toString()));
                    if(Float.isNaN(deviceData.getTVOC())){
                        TVOCNumber.setText("");
                    }

                    //显示数据 二氧化碳
                    CarbonDioxideNumber.setText(conversionTime(deviceData.getCarbonDioxide().toString()));

                    //根据上传过来的数进行判断
                    UpTAGStatus(deviceData);
                }
            }
            //本地获取的数据
            else {
                // Local samples are not filtered by device ID or added to the per-device cache;
                // there is only one stream.
                DeviceData deviceData = gson.fromJson(DeviceDataStr, DeviceData.class);
                Log.d(TAG, "onReceive: 查看ID" + deviceData.getDeviceID());
                // Samples without a positive anion value are dropped here before they are cached
                // as the last sample.
                if(deviceData.getAnion()<=0){
                    return;
                }

                //本地配置 不存在什么设备 ID 和切换

                    //显示日期时间
                    DeviceDataDateTimeNumber.setText(deviceData.getDeviceDataDateTime());
                    //显示数据 温度 0.1
                    TemperatureNumber.setText(format2(deviceData.getTemperature()));
                    // Same NaN blanking as in the Net branch.
                    if(Float.isNaN(deviceData.getTemperature())){
                        TemperatureNumber.setText("");
                    }
                    //显示数据 湿度
                    HumidityNumber.setText(format2(deviceData.getHumidity()));
                    if(Float.isNaN(deviceData.getHumidity())){
                        HumidityNumber.setText("");
                    }
                    //显示数据 负离子 根据屏幕大小适配
                    int value = deviceData.getAnion().intValue();
                    // Digit count of the whole part, as in the Net branch.
                    String targeAnion = conversionTime(String.valueOf(value));
                    // For readings under six digits the anion font is reset from AnionNumberSize
                    // on non-tablets, undoing any shrink left by an earlier large reading.
                    if (targeAnion.length() <= 5) {
                        String Anion = conversionTime(targeAnion);

                        // Uses the same tablet check as onCreate, so only non-tablet screens get
                        // this extra scaling.
                        if(!Util.isPad(MainSmallActivity.this.getBaseContext())) {
                            Float FontSize = AnionNumberSize;
                            FontSize = (AnionNumberSize / 1920) * screenWidth;
                            AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
                        }
                        AnionNumber.setText(Anion);
                    }

                    // Readings of 100000 and up are shown in units of ten thousand.
                    if (targeAnion.length() >= 6) {
                        //获取原始小数
                        float anionValue = deviceData.getAnion().floatValue();
                        // Scales the float reading so the fraction below is still there.
                        Float AnionTmpNumber = anionValue / 10000;
                        targeAnion = conversionTime(String.valueOf(AnionTmpNumber)) + "万";

                        // Up to four characters including the suffix (values below 1000万) shows
                        // one decimal: 123456 becomes "12.3万". The font is rescaled from
                        // AnionNumberSize.
                        if (targeAnion.length() <5) {
                            // format2 rounds half up to one decimal, so 126500 shows "12.7万".
                            targeAnion = format2(deviceData.getAnion()/10000) + "万";
                            //负离子
                            Float FontSize=AnionNumberSize;
                            // Recomputed from the stored basis each time rather than from the
                            // current size, so the result is the same on every sample.
                            FontSize=(AnionNumberSize/1920)*screenWidth;
                            AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
                        }
                            else
                            if (targeAnion.length() >= 5) {
                            // Five or more characters (1000万 and up) drops the decimal; for
                            // example 12345678 gives "1234万".
                            targeAnion = conversionTime(String.valueOf(deviceData.getAnion().floatValue()/10000)) + "万";
                            Float FontSize = AnionNumberSize;
                            // Takes 85px off the basis before scaling so the longer text fits: a
                            // basis of 185px on a 1280px screen becomes (185 - 85) / 1920 * 1280 ≈
                            // 66.7px.
                            FontSize = FontSize - 85;
                                FontSize=(FontSize/1920)*screenWidth;
                                AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
                        }

                        // Readings under six digits were written in the block above.
                        AnionNumber.setText(targeAnion);
                    }

                    //降雨量
                    RainfallNumber.setText(deviceData.getRainfall().toString());
                    if(Float.isNaN(deviceData.getRainfall())){
                        RainfallNumber.setText("");
                    }
                    //PM1
                    Pm1Number.setText(conversionTime(deviceData.getPm1().toString()));
                    if(Float.isNaN(deviceData.getPm1())){
                        Pm1Number.setText("");
                    }
                    //PM 2.5
                    Pm25Number.setText(conversionTime(deviceData.getPm25().toString()));
                    if(Float.isNaN(deviceData.getPm25())){
                        Pm25Number.setText("");
                    }
                    //显示数据 PM 10
                    Pm10Number.setText(conversionTime(deviceData.getPm10().toString()));
                    if(Float.isNaN(deviceData.getPm10())){
                        Pm10Number.setText("");
                    }

                    //显示数据 VOC
                    TVOCNumber.setText(conversionTime(deviceData.getTVOC().toString()));
                    if(Float.isNaN(deviceData.getTVOC())){
                        TVOCNumber.setText("");
                    }

                    //显示数据 二氧化碳
                    CarbonDioxideNumber.setText(conversionTime(deviceData.getCarbonDioxide().toString()));
                    if(Float.isNaN(deviceData.getCarbonDioxide())){
                        CarbonDioxideNumber.setText("");
                    }

                    //根据上传过来的数进行判断
                    UpTAGStatus(deviceData);
                // Cached only after the sample was drawn, so the global last sample is always one
                // that reached the screen.
                SmallApplication.upDeviceData=deviceData;


            }
        }

    }

    /**
     * Formats to one decimal rounding half up, for example 23.46 gives "23.5" and 7 gives "7.0".
     * Callers blank the view afterwards when the input is NaN.
     */
    public static String format2(double f) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(f);
    }

    /**
     * Same as format2 with two decimals, for example 3.14159 gives "3.14".
     */
    public static String format3(double f) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(f);
    }


    /**
     * Maps each reading to a label and colour through chains of ranges. NaN fails every
     * comparison, so it reaches no branch of a chain; the NaN checks after each chain then set
     * N/A. Anion readings of zero or less match no band and leave the anion label unchanged, but
     * both callers drop such samples first.
     */
    private void UpTAGStatus(DeviceData deviceData) {
        //输入状态和背景颜色 负离子状态
        if (deviceData.getAnion() > 0 && deviceData.getAnion() < 300) {
            AnionStatus.setText("非常不清新");
            AnionStatusBackground.setColor(Color.rgb(98, 27, 120));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage1));
        } else if (deviceData.getAnion() >= 300 && deviceData.getAnion() < 600) {
            AnionStatus.setText("不清新");
            AnionStatusBackground.setColor(Color.rgb(255, 0, 0));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage2));
        } else if (deviceData.getAnion() >= 600 && deviceData.getAnion() < 1000) {
            AnionStatus.setText("正常");
            AnionStatusBackground.setColor(Color.rgb(244, 228, 94));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage3));
        } else if (deviceData.getAnion() >= 1000 && deviceData.getAnion() < 1500) {
            AnionStatus.setText("清新");
            AnionStatusBackground.setColor(Color.rgb(2, 177, 198));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage4));
        } else if (deviceData.getAnion() >= 1500 && deviceData.getAnion() < 2500) {
            AnionStatus.setText("非常清新");
            AnionStatusBackground.setColor(Color.rgb(19, 183, 69));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage5));
        } else if (deviceData.getAnion() >= 2500) {
            AnionStatus.setText("生态氧吧");
            AnionStatusBackground.setColor(Color.rgb(0, 153, 68));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage6));
        }


//温度状态
        if (deviceData.getTemperature() < 10) {
            // Temperature bands: below 10, 10 to under 20, 20 to under 28, 28 to under 32, and 32
            // and up; 25.0 falls in the third band and gets the green fill.
            TemperatureStatus.setText("　冷　");
            TemperatureStatusBackground.setColor(Color.rgb(2, 177, 198));
        } else

        if (deviceData.getTemperature() >= 10 && deviceData.getTemperature() < 20) {
            TemperatureStatus.setText("偏　冷");
            TemperatureStatusBackground.setColor(Color.rgb(19, 183, 169));
        } else

        if (deviceData.getTemperature() >= 20 && deviceData.getTemperature() < 28) {
            TemperatureStatus.setText("适　中");
            TemperatureStatusBackground.setColor(Color.rgb(0, 153, 68));
        } else

        if (deviceData.getTemperature() >= 28 && deviceData.getTemperature() < 32) {
            TemperatureStatus.setText("偏　热");
            TemperatureStatusBackground.setColor(Color.rgb(244, 228, 94));
        } else

        if (deviceData.getTemperature() >= 32) {
            TemperatureStatus.setText("　热　");
            TemperatureStatusBackground.setColor(Color.rgb(255, 0, 0));
        }
        // Applied after the chain, so NaN ends as N/A even though no band matched.
        if (Float.isNaN(deviceData.getTemperature())) {
            TemperatureStatus.setText("　N/A　");
            TemperatureStatusBackground.setColor(Color.rgb(2, 177, 198));
        }



//湿度
        if (deviceData.getHumidity() < 30) {
            // Humidity bands: below 30, 30 to under 60, and 60 and up; 45 gets the middle label.
            HumidityStatus.setText("干　燥");
            HumidityStatusBackground.setColor(Color.rgb(244, 228, 94));
        } else

        if (deviceData.getHumidity() >= 30 && deviceData.getHumidity() < 60) {
            HumidityStatus.setText("适　中");
            HumidityStatusBackground.setColor(Color.rgb(0, 153, 68));
        } else

        if (deviceData.getHumidity() >= 60) {
            HumidityStatus.setText("潮　湿");
            HumidityStatusBackground.setColor(Color.rgb(2, 177, 198));

        }
        // Same NaN override as for temperature.
        if (Float.isNaN(deviceData.getHumidity())) {
            HumidityStatus.setText("　N/A　");
            HumidityStatusBackground.setColor(Color.rgb(2, 177, 198));
        }



//PM2.5
        if ((deviceData.getPm25() >= 0 && deviceData.getPm25() < 35) || deviceData.getPm25() <= 0) {
            // Zero and negative values also land in the first band because of the <= 0 test; 0 to
            // under 35 is the best band.
            Pm25Status.setText("　优　");
            Pm25StatusBackground.setColor(Color.rgb(0, 153, 68));
        } else

        if (deviceData.getPm25() >= 35 && deviceData.getPm25() < 75) {
            Pm25Status.setText("正　常");
            Pm25StatusBackground.setColor(Color.rgb(19, 183, 169));
        } else

        if (deviceData.getPm25() >= 75 && deviceData.getPm25() < 135) {
            Pm25Status.setText("轻　污");
            Pm25StatusBackground.setColor(Color.rgb(244, 228, 94));
        } else

        if (deviceData.getPm25() >= 135 && deviceData.getPm25() < 250) {
            Pm25Status.setText("重　污");
            Pm25StatusBackground.setColor(Color.rgb(255, 0, 0));
        } else

        if (deviceData.getPm25() >= 250) {
            Pm25Status.setText("严　污");
            Pm25StatusBackground.setColor(Color.rgb(98, 27, 120));
        }
        if (Float.isNaN(deviceData.getPm25())) {
            Pm25Status.setText("　N/A　");
            Pm25StatusBackground.setColor(Color.rgb(2, 177, 198));
        }



//PM10
        if ((deviceData.getPm10() > 0 && deviceData.getPm10() < 35) || deviceData.getPm10() <= 0) {
            // PM10 drives both the PM10 and PM1 labels, so PM1 never gets a status of its own;
            // both of the two lowest bands show the same text in different colours.
            Pm10Status.setText("　优　");
            Pm1Status.setText("　优　");
            Pm10StatusBackground.setColor(Color.rgb(0, 153, 68));
        } else

        if (deviceData.getPm10() >= 35 && deviceData.getPm10() < 75) {
            Pm10Status.setText("　优　");
            Pm1Status.setText("　优　");
            Pm10StatusBackground.setColor(Color.rgb(19, 183, 169));
        } else

        if (deviceData.getPm10() >= 75 && deviceData.getPm10() < 135) {
            Pm10Status.setText("轻　污");
            Pm1Status.setText("轻　污");
            Pm10StatusBackground.setColor(Color.rgb(244, 228, 94));
        } else

        if (deviceData.getPm10() >= 135 && deviceData.getPm10() < 250) {
            Pm10Status.setText("重　污");
            Pm1Status.setText("重　污");
            Pm10StatusBackground.setColor(Color.rgb(255, 0, 0));
        } else

        if (deviceData.getPm10() >= 250) {
            Pm10Status.setText("严　污");
            Pm1Status.setText("严　污");
            Pm10StatusBackground.setColor(Color.rgb(98, 27, 120));
        }
        // After the NaN check, the PM1 background takes the PM10 colour, so it also follows the
        // N/A colour.
        if (Float.isNaN(deviceData.getPm10())) {
            Pm10Status.setText("　N/A　");
            Pm1Status.setText("　N/A　");
            Pm10StatusBackground.setColor(Color.rgb(2, 177, 198));
        }
        //PM1 与 PM10 同一状态，也取它的颜色
        Pm1StatusBackground.setColor(Pm10StatusBackground.getColor());






//降水量
        if (deviceData.getRainfall() <= 0.003f) {
            // Rainfall bands: up to 0.003, above that to under 0.08, 0.08 to under 0.12, 0.12 to
            // under 0.16, and 0.16 and up; 0.05 lands in the second.
            RainfallStatus.setText("良　好");
            RainfallStatusBackground.setColor(Color.rgb(19, 183, 169));
        } else

        if (deviceData.getRainfall() > 0.003f && deviceData.getRainfall() < 0.08f) {
            RainfallStatus.setText("正　常");
            RainfallStatusBackground.setColor(Color.rgb(0, 153, 68));
        } else

        if (deviceData.getRainfall() >= 0.08f && deviceData.getRainfall() < 0.12f) {
            RainfallStatus.setText("轻　度");
            RainfallStatusBackground.setColor(Color.rgb(244, 228, 94));
        } else

        if (deviceData.getRainfall() >= 0.12f && deviceData.getRainfall() < 0.16f) {
            RainfallStatus.setText("重　度");
            RainfallStatusBackground.setColor(Color.rgb(255, 0, 0));
        } else

        if (deviceData.getRainfall() >= 0.16f) {
            RainfallStatus.setText("严　重");
            RainfallStatusBackground.setColor(Color.rgb(98, 27, 120));
        }
        // A rainfall of zero or less overrides the first band with N/A and also replaces the
        // number shown by the receiver with N/A.
        if (deviceData.getRainfall() <=0.0 ){
            RainfallStatus.setText("　N/A　");
            RainfallStatusBackground.setColor(Color.rgb(2, 177, 198));
            RainfallNumber.setText("N/A");
        }
        if (deviceData.getRainfall() <=0.0  ){
            RainfallStatus.setText("　N/A　");
            RainfallStatusBackground.setColor(Color.rgb(2, 177, 198));
            RainfallNumber.setText("N/A");
        }
        if (deviceData.getRainfall() <=0.0  ){
            RainfallStatus.setText("　N/A　");
            RainfallStatusBackground.setColor(Color.rgb(2, 177, 198));
            RainfallNumber.setText("N/A");
        }


//CarbonDioxide
        if (deviceData.getCarbonDioxide() < 500) {
            // CO2 bands: below 500, 500 to under 800, 800 to under 1500, and 1500 and up.
            CarbonDioxideStatus.setText("正　常");
            CarbonDioxideStatusBackground.setColor(Color.rgb(0, 153, 68));
        } else

        if (deviceData.getCarbonDioxide() >= 500 && deviceData.getCarbonDioxide() < 800) {
            CarbonDioxideStatus.setText("偏　高");
            CarbonDioxideStatusBackground.setColor(Color.rgb(244, 228, 94));
        } else

        if (deviceData.getCarbonDioxide() >= 800 && deviceData.getCarbonDioxide() < 1500) {
            CarbonDioxideStatus.setText("超　标");
            CarbonDioxideStatusBackground.setColor(Color.rgb(255, 0, 0));
        } else

        if (deviceData.getCarbonDioxide() >= 1500) {
            CarbonDioxideStatus.setText("缺　氧");
            CarbonDioxideStatusBackground.setColor(Color.rgb(98, 27, 120));
        }
        // NaN ends as N/A on the label only; the number view is handled by the caller.
        if (Float.isNaN(deviceData.getCarbonDioxide())) {
            CarbonDioxideStatus.setText("　N/A　");
            CarbonDioxideStatusBackground.setColor(Color.rgb(2, 177, 198));
        }
        // An exact zero counts as no sensor value: it overrides the first band with N/A and
        // replaces the number text too.
        if(deviceData.getCarbonDioxide()==0){
            CarbonDioxideStatus.setText("　N/A　");
            CarbonDioxideStatusBackground.setColor(Color.rgb(0, 153, 68));
            CarbonDioxideNumber.setText("N/A");
        }

//TVOC

        if(deviceData.getTVOC()<0) {
            // TVOC has no graded bands; any non-negative value reads normal unless one of the N/A
            // checks below applies.
            TVOCStatus.setText("N/A");
        }
else {
            TVOCStatus.setText("正　常");
        }
        // NaN passes the < 0 test as false and gets the normal label, so this check turns it into
        // N/A.
        if (Float.isNaN(deviceData.getTVOC())) {
            TVOCStatus.setText("　N/A　");
        }
        // A zero reading is shown as N/A on both the label and the number.
        if (deviceData.getTVOC() == 0 || deviceData.getTVOC() == 0) {
            TVOCStatus.setText("　N/A　");
            TVOCNumber.setText("N/A");
        }

    }


    /**
     * Asks for a device number and POSTs it with the current user ID to the registration API; the
     * server's msg is shown as a toast.
     */
    public void OnAddDevice(View view) {
        final EditText edt = new EditText(this);
        edt.setMinLines(3);
        edt.setText("");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.btn_star).setTitle("请输入设备编号:").setView(edt).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The text is sent exactly as typed, with no trimming or checks; an empty entry is
                // posted too.
                String InputDeviceID = edt.getText().toString();

                try {
                    // Building the map calls toString on the user ID, so a missing user or ID
                    // throws here and is caught below before any request is made.
                    Map<String, String> ParamsMap = new HashMap<String, String>();
                    ParamsMap.put("ThisUserID", SmallApplication.get_User().get_UserID().toString());
                    ParamsMap.put("InputDeviceID", InputDeviceID);

                    // The map becomes the JSON request body with the two keys ThisUserID and
                    // InputDeviceID.
                    JSONObject jsonObject = new JSONObject(ParamsMap);
                    Log.e(TAG, "getdata: " + jsonObject.toString());
                    // Volley calls both listeners on the main thread, so the toasts can be shown
                    // directly.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST,
                            "http://register.example/api/ApiDevice/Add",
                            jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {


                                    // optInt and optString give 0 and "" when a field is missing,
                                    // so a response without a code counts as success.
                                    int retCode = response.optInt("code");
                                    String msg = response.optString("msg");
                                    if (retCode != 0) {
                                        Toast.makeText(MainSmallActivity.this, msg, Toast.LENGTH_LONG).show();
                                    } else {

                                        Toast.makeText(MainSmallActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }

                                    Log.d(TAG, "response -> " + response.toString());
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    // Network and HTTP failures are only logged; the user gets no
                                    // message.
                                    Log.e(TAG, error.getMessage(), error);
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() {

                            // Headers declare JSON for both the request and the expected response.
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Accept", "application/json");
                            headers.put("Content-Type", "application/json; charset=UTF-8");
                            // The same two parameters are also sent as HTTP headers, alongside the
                            // JSON body.
                            headers.putAll(ParamsMap);
                            return headers;
                        }
                    };

                    // The request goes on the shared app-wide queue, which sends it in the
                    // background.
                    VolleySingleton.getInstance(MainSmallActivity.this).addToRequestQueue(jsonObjectRequest);

                } catch (Exception ex) {
                    // Catches failures while building the request, such as a missing user;
                    // failures after enqueueing go to the error listener.
                    Log.d(TAG, "OnRegisterBtn: 报错了" + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    Log.d(TAG, "OnRegisterBtn: finally=============");
                }

            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling just closes the dialog; nothing is sent.
                dialogInterface.cancel();
            }
        }).create().show();
    }

    /**
     * Opens the history screen without passing the data mode.
     */
    public void OnShowHistoryDate(View view){
        startActivity(new Intent(MainSmallActivity.this,HistoryDataActivity.class));
    }

    /**
     * Switches to the simple dashboard: starts it with the global mode value, records the choice
     * in preferences and finishes this activity, whose onDestroy then unregisters the receivers
     * and stops the rotation.
     */
    public void OnSwitchSmallOrSimple(View view){
        Intent Simple = new Intent(MainSmallActivity.this, MainSimpleActivity.class);
        // Passes the application-wide mode, not this activity's IsLocal field.
        Simple.putExtra("IsLocal",SmallApplication.get_IsLocal());
        startActivity(Simple);

        // The stored flag marks the simple screen as the user's choice.
        SharedPreferences.Editor editor = getSharedPreferences("IsMainSimple", MODE_PRIVATE).edit();

        editor.putString("IsMainSimple.Show", "True");

        editor.commit();

        // Finishing keeps the two dashboards from stacking, so Back won't return here.
        finish();
    }

    //显示缓存的数据(启动时和切换设备时)
    private void ShowUIData(DeviceData deviceData) {
        // Redraws a cached sample; null and samples without a positive anion value are ignored, as
        // in the receiver.
        if (deviceData == null || deviceData.getAnion() <= 0) {
            return;
        }
        // Copies the ID and caches the sample again, the same steps the receiver takes for live
        // samples.
        deviceData.setDeviceID(deviceData.getDeviceDataID());
        // In local mode CurrentDevice stays null, so the ID filter below is skipped and the sample
        // is always drawn.
        SmallApplication.add(deviceData);
        //只显示当前设备的数据, 本地模式没有当前设备
        if (CurrentDevice != null && !deviceData.getDeviceDataID().equals(CurrentDevice.getDeviceID())) {
            return;
        }
        DeviceDataDateTimeNumber.setText(deviceData.getDeviceDataDateTime());
        TemperatureNumber.setText(format2(deviceData.getTemperature()));
        HumidityNumber.setText(format2(deviceData.getHumidity()));
        //负离子 六位以上显示为万
        String targeAnion = String.valueOf(deviceData.getAnion().intValue());
        // Same ten-thousand rule as the receiver but without any font change: 250000 becomes 25.0,
        // then "25万".
        if (targeAnion.length() >= 6) {
            targeAnion = conversionTime(String.valueOf(deviceData.getAnion() / 10000)) + "万";
        }
        // Anion values under six digits are shown as whole numbers, for example 2345.6 as "2345".
        AnionNumber.setText(targeAnion);
        RainfallNumber.setText(deviceData.getRainfall().toString());
        Pm1Number.setText(conversionTime(deviceData.getPm1().toString()));
        Pm25Number.setText(conversionTime(deviceData.getPm25().toString()));
        Pm10Number.setText(conversionTime(deviceData.getPm10().toString()));
        TVOCNumber.setText(conversionTime(deviceData.getTVOC().toString()));
        CarbonDioxideNumber.setText(conversionTime(deviceData.getCarbonDioxide().toString()));
        // Status labels are set last and may replace number text with N/A for zero rainfall, CO2
        // or TVOC.
        UpTAGStatus(deviceData);
    }
}
