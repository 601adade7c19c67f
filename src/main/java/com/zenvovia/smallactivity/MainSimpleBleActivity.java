/*
 * Shows the air-quality readings of one monitoring device on a full-screen dashboard that keeps
 * the screen on, and sends simple commands back. Readings arrive as JSON in broadcasts caught by
 * an inner receiver. In "Net" mode they are stored through SmallApplication, filtered to
 * CurrentDevice and drawn; in local mode each reading with a positive anion value is drawn
 * directly. UpTAGStatus then colors each measurement's status label from fixed thresholds.
 * onCreate scales fonts on non-pad screens against a 1920 px width, picks the device to show and
 * redraws the last stored reading. Buttons broadcast commands, and a Handler rotates between
 * devices until onDestroy stops it.
 */
package com.zenvovia.smallactivity;

import android.app.Activity;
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

public class MainSimpleBleActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Registered in doRegisterReceiver and unregistered in onDestroy; the field keeps the instance
     * so that the same object can be unregistered.
     */
    private ZenvoViaMessageReceiver zenvoViaMessageReceiver;

    private ZenvoViaMessageReceiverError zenvoViaMessageReceiverError;
    /**
     * Taken from the launching intent in onCreate. onCreate and the receiver compare it exactly
     * with "Net", while the command buttons test whether it contains "local" or "Net",
     * case-sensitively.
     */
    private String IsLocal = "";
    private ImageView flztp_View;
    private TextView fulizhi;
    /**
     * 时间
     */
    private TextView DeviceDataDateTimeNumber;
    /**
     * 温度
     */
    private TextView TemperatureNumber;
    private TextView TemperatureStatus;
    /**
     * Cast from the status view's background in onCreate, so each status view needs a
     * GradientDrawable (shape) background in the layout or the cast throws. UpTAGStatus recolors
     * the labels through these references.
     */
    private GradientDrawable TemperatureStatusBackground;
    /**
     * 湿度
     */
    private TextView HumidityNumber;
    private TextView HumidityStatus;
    private GradientDrawable HumidityStatusBackground;
    /**
     * 负离子
     */
    private TextView AnionNumber;
    private TextView AnionStatus;
    private GradientDrawable AnionStatusBackground;
    private ImageView AnionCardStatus;
    /**
     * 降雨量
     */
    private TextView RainfallNumber;
    private TextView RainfallStatus;
    private GradientDrawable RainfallStatusBackground;
    /**
     * PM1
     */
    private TextView Pm1Number;
    private TextView Pm1Status;
    private GradientDrawable Pm1StatusBackground;
    /**
     * PM2.5
     */
    private TextView Pm25Number;
    private TextView Pm25Status;
    private GradientDrawable Pm25StatusBackground;
    /**
     * PM10
     */
    private TextView Pm10Number;
    private TextView Pm10Status;
    private GradientDrawable Pm10StatusBackground;
    /**
     * TVOC
     */
    private TextView TVOCNumber;
    private TextView TVOCStatus;
    private GradientDrawable TVOCStatusBackground;
    /**
     * 二氧化碳
     */
    private TextView CarbonDioxideNumber;
    private TextView CarbonDioxideStatus;
    private GradientDrawable CarbonDioxideStatusBackground;

    /**
     * 分辨率
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * 文字显示
     */
    private TextView TemperatureName;
    private TextView HumidityName;
    private TextView CarbonDioxideName;
    private TextView RainfallName;
    private TextView Pm25Name;
    private TextView PM10Name;
    private TextView TVOCName;
    private TextView PM1Name;
    /**
     * 单位显示
     */
    private TextView TemperatureUnit;
    private TextView HumidityUnit;
    private TextView CarbonDioxideUnit;
    private TextView RainfallUnit;
    private TextView Pm25Unit;
    private TextView PM10Unit;
    private TextView TVOCUnit;
    private TextView PM1Unit;

    private LinearLayout linearLayout;
    /**
     * 解析文字
     */
    private TextView explainLeftTemp;
    private TextView explainRightTemp;

    private  TextView tag_statusTemp;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The display size is measured before setContentView because only the window manager is
        // needed. The same two values feed ChangeView and every font scaling below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        ChangeView.changeViewSize(this.findViewById(android.R.id.content), screenWidth, screenHeight);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The layout must be set before doRegisterReceiver and the findViewById calls below.
        // Registering before the views are looked up does not matter, because onReceive runs on
        // the main thread and so cannot start until onCreate returns.
        setContentView(R.layout.main_simple_activity);
        doRegisterReceiver();
        // Read before any branch that calls IsLocal.equals or contains, so the intent is expected
        // to carry this extra.
        IsLocal = getIntent().getStringExtra("IsLocal");
        flztp_View = findViewById(R.id.flztp);
        Log.d(TAG, "onCreate: " + IsLocal);
        linearLayout = findViewById(R.id.deviceConfigView);
        DeviceDataDateTimeNumber = findViewById(R.id.date_time_views);

        TemperatureNumber = findViewById(R.id.View_Temperature);
        HumidityNumber = findViewById(R.id.Humidity_View);
        AnionNumber = findViewById(R.id.tv_fulizhi);
        RainfallNumber = findViewById(R.id.Rainfall_View);
        Pm1Number = findViewById(R.id.PM1_View);
        Pm25Number = findViewById(R.id.Pm25_View);
        Pm10Number = findViewById(R.id.PM10_View);
        TVOCNumber = findViewById(R.id.TVOC_View);
        CarbonDioxideNumber = findViewById(R.id.CarbonDioxide_View);

        TemperatureStatus = findViewById(R.id.Temperature_Status);
        // Each background reference is taken right after its view, before any font change, and the
        // same object is later recolored by UpTAGStatus.
        TemperatureStatusBackground = (GradientDrawable)TemperatureStatus.getBackground();
        HumidityStatus = findViewById(R.id.Humidity_Status);
        HumidityStatusBackground = (GradientDrawable)HumidityStatus.getBackground();
        AnionStatus = findViewById(R.id.Anion_Status);
        AnionCardStatus = findViewById(R.id.AnionCard);
        AnionStatusBackground = (GradientDrawable)AnionStatus.getBackground();
        RainfallStatus = findViewById(R.id.Rainfall_Status);
        RainfallStatusBackground = (GradientDrawable)RainfallStatus.getBackground();
        Pm1Status = findViewById(R.id.PM1_Status);
        Pm1StatusBackground = (GradientDrawable)Pm1Status.getBackground();
        Pm25Status = findViewById(R.id.PM25_Status);
        Pm25StatusBackground = (GradientDrawable)Pm25Status.getBackground();
        Pm10Status = findViewById(R.id.PM10_Status);
        Pm10StatusBackground = (GradientDrawable)Pm10Status.getBackground();
        TVOCStatus = findViewById(R.id.TVOC_Status);
        TVOCStatusBackground = (GradientDrawable)TVOCStatus.getBackground();
        CarbonDioxideStatus = findViewById(R.id.CarbonDioxide_Status);
        CarbonDioxideStatusBackground = (GradientDrawable)CarbonDioxideStatus.getBackground();

        TemperatureName = findViewById(R.id.TemperatureName_View);
        HumidityName = findViewById(R.id.HumidityName_View);
        Pm25Name = findViewById(R.id.Pm25Name_View);
        RainfallName = findViewById(R.id.RainfallName_View);
        TVOCName = findViewById(R.id.TVOCName_View);
        CarbonDioxideName = findViewById(R.id.CarbonDioxideName_View);
        PM10Name = findViewById(R.id.PM10Name_View);
        PM1Name = findViewById(R.id.PM1Name_View);

        HumidityUnit = findViewById(R.id.HumidityUnit_View);
        TemperatureUnit = findViewById(R.id.TemperatureUnit_View);
        Pm25Unit = findViewById(R.id.Pm25Unit_View);
        RainfallUnit = findViewById(R.id.RainfallUnit_View);
        CarbonDioxideUnit = findViewById(R.id.CarbonDioxideUnit_View);
        TVOCUnit = findViewById(R.id.TVOCUnit_View);
        PM10Unit = findViewById(R.id.PM10Unit_View);
        PM1Unit = findViewById(R.id.PM1Unit_View);

         explainLeftTemp = findViewById(R.id.explainLeft);
         explainRightTemp =  findViewById(R.id.explainRight);

         tag_statusTemp = findViewById(R.id.tag_status);

        titletop=findViewById(R.id.topTitle);
        TitleA = findViewById(R.id.TitleA);

        SharedPreferences pref = getSharedPreferences("ActivityTitleName", Activity.MODE_PRIVATE);
        // The title starts as the name stored by OnAlertTitleBox, with the literal as the default.
        // In Net mode it is replaced further down by the device title.
        String netData = pref.getString("MainSmallName", "示例企业数据平台");
        titletop.setText(netData);
        Log.d(TAG, "onCreate:-2 宽度"+screenHeight);

        Log.d(TAG, "onCreate:-2 宽度"+screenWidth);

        // Only screens that Util.isPad does not report as pads are resized, in two passes. First
        // each size is multiplied by a factor, then by screenWidth / 1920. For example, a 20 px
        // status text becomes 20 × 1.8 = 36 px, and on a 1080 px wide screen 36 / 1920 × 1080 =
        // 20.25 px.
        if (Util.isPad(getBaseContext()) == false){

                Log.d(TAG, "onCreate: 执行设置=================================================================================");
                // Status labels use 1.8, numbers and explanations use 1.6, names use 1.8 and units
                // use 1.9, each multiplied with the view's current pixel size.
                Float factor = 1.6f + 0.2f;
                TemperatureStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureStatus.getTextSize() * factor );
                HumidityStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityStatus.getTextSize() * factor );
                RainfallStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallStatus.getTextSize() * factor );
                Pm1Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1Status.getTextSize() * factor );
                Pm25Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Status.getTextSize() * factor );
                Pm10Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10Status.getTextSize() * factor );
                TVOCStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCStatus.getTextSize() * factor );
                CarbonDioxideStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideStatus.getTextSize() * factor );


                factor = 1.6f;
        //数字字体
                TemperatureNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureNumber.getTextSize() * factor);
                HumidityNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityNumber.getTextSize() * factor);
                AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnionNumber.getTextSize() * factor);
                // Recorded after the 1.6 factor but before the width pass below. For example, a
                // 100 px layout size stores 160 here, which the receiver's local path then scales
                // by the width itself.
                AnionNumberSize = AnionNumber.getTextSize();
                RainfallNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallNumber.getTextSize() * factor);
                Pm1Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1Number.getTextSize() * factor);
                Pm25Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Number.getTextSize() * factor);
                Pm10Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10Number.getTextSize() * factor);
                TVOCNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCNumber.getTextSize() * factor);
                CarbonDioxideNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideNumber.getTextSize() * factor);

        //文字字体
                factor = 1.6f + 0.2f;
                TemperatureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureName.getTextSize() * factor );
                HumidityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityName.getTextSize() * factor );
                Pm25Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Name.getTextSize() * factor );
                RainfallName.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallName.getTextSize() * factor );
                TVOCName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCName.getTextSize() * factor );
                CarbonDioxideName.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideName.getTextSize() * factor );
                PM10Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10Name.getTextSize() * factor );
                PM1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1Name.getTextSize() * factor );

                factor = 1.6f + 0.2f + 0.1f;
        //单位预准字体
                HumidityUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityUnit.getTextSize() * factor );
                TemperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureUnit.getTextSize() * factor );
                Pm25Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Unit.getTextSize() * factor );
                RainfallUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallUnit.getTextSize() * factor );
                CarbonDioxideUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideUnit.getTextSize() *factor );
                TVOCUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCUnit.getTextSize() * factor );
                PM10Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10Unit.getTextSize() * factor );
                PM1Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1Unit.getTextSize() * factor );

                factor = 1.6f;
        //解释文字字体：
                explainLeftTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainLeftTemp.getTextSize() * factor - 5);
                explainRightTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainRightTemp.getTextSize() * factor - 5);

        //Title字体
                factor = 1.6f + 0.2f;
                // TitleA and the tag label receive only the factor and are not width-scaled below.
                // titletop, by contrast, receives only the width scaling.
                TitleA.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleA.getTextSize() * factor );
        //左标签1
                factor =1.6f;
                tag_statusTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tag_statusTemp.getTextSize() * factor );

        //负离子
               factor = 1.6f;
                AnionStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnionStatus.getTextSize() * factor );
                Log.d(TAG, "onCreate: 宽度" +AnionStatus.getLayoutParams().width);
                // Adds 70 px to the width from the layout and writes the params back so that a new
                // layout pass uses it. This only widens the view when the layout gives a fixed
                // pixel width, because wrap_content and match_parent are stored as negative
                // constants.
                AnionStatus.getLayoutParams().width = AnionStatus.getLayoutParams().width + 70;

                Log.d(TAG, "onCreate: 宽度" +AnionStatus.getLayoutParams().width);
                AnionStatus.setLayoutParams(AnionStatus.getLayoutParams());


                //按屏幕宽度(以1920为基准)缩放字号
                Float FontSizes =  (AnionNumber.getTextSize() - 60)/ 1920.0f * screenWidth;
                AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                Log.d(TAG, "onCreate: FontSizes"+AnionNumber.getTextSize());


        //文字显示状态字号
                FontSizes =  TemperatureStatus.getTextSize() / 1920.0f * screenWidth;
                TemperatureStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  HumidityStatus.getTextSize() / 1920.0f * screenWidth;
                HumidityStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  RainfallStatus.getTextSize() / 1920.0f * screenWidth;
                RainfallStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  Pm1Status.getTextSize() / 1920.0f * screenWidth;
                Pm1Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                // The PM2.5 status, the carbon dioxide status and the carbon dioxide unit also
                // lose 60 px before scaling. A 36 px status becomes (36 − 60) / 1920 × 1080, which
                // is negative, so these views need a layout size above 60 / 1.8 ≈ 33 px to stay
                // visible.
                FontSizes =  (Pm25Status.getTextSize() - 60) / 1920.0f * screenWidth;
                Pm25Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  Pm10Status.getTextSize() / 1920.0f * screenWidth;
                Pm10Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  TVOCStatus.getTextSize() / 1920.0f * screenWidth;
                TVOCStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);

                FontSizes =  (CarbonDioxideStatus.getTextSize() - 60) / 1920.0f * screenWidth;
                CarbonDioxideStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);

        //数字字体
                FontSizes =  TemperatureNumber.getTextSize() / 1920.0f * screenWidth;
                TemperatureNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  HumidityNumber.getTextSize() / 1920.0f * screenWidth;
                HumidityNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  RainfallNumber.getTextSize() / 1920.0f * screenWidth;
                RainfallNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  Pm1Number.getTextSize() / 1920.0f * screenWidth;
                Pm1Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  Pm25Number.getTextSize() / 1920.0f * screenWidth;
                Pm25Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  Pm10Number.getTextSize() / 1920.0f * screenWidth;
                Pm10Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  TVOCNumber.getTextSize() / 1920.0f * screenWidth;
                TVOCNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  CarbonDioxideNumber.getTextSize() / 1920.0f * screenWidth;
                CarbonDioxideNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);

        //文字字体
                FontSizes =  TemperatureName.getTextSize() / 1920.0f * screenWidth;
                TemperatureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  HumidityName.getTextSize() / 1920.0f * screenWidth;
                HumidityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  Pm25Name.getTextSize() / 1920.0f * screenWidth;
                Pm25Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  RainfallName.getTextSize() / 1920.0f * screenWidth;
                RainfallName.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  TVOCName.getTextSize() / 1920.0f * screenWidth;
                TVOCName.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  CarbonDioxideName.getTextSize() / 1920.0f * screenWidth;
                CarbonDioxideName.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  PM10Name.getTextSize() / 1920.0f * screenWidth;
                PM10Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  PM1Name.getTextSize() / 1920.0f * screenWidth;
                PM1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);

        //单位预准字体
                FontSizes =  HumidityUnit.getTextSize() / 1920.0f * screenWidth;
                HumidityUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  TemperatureUnit.getTextSize() / 1920.0f * screenWidth;
                TemperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  Pm25Unit.getTextSize() / 1920.0f * screenWidth;
                Pm25Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  RainfallUnit.getTextSize() / 1920.0f * screenWidth;
                RainfallUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  (CarbonDioxideUnit.getTextSize() - 60) / 1920.0f * screenWidth;
                CarbonDioxideUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  TVOCUnit.getTextSize() / 1920.0f * screenWidth;
                TVOCUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  PM10Unit.getTextSize() / 1920.0f * screenWidth;
                PM10Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes =  PM1Unit.getTextSize() / 1920.0f * screenWidth;
                PM1Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
        //解释文字字体：
                FontSizes = explainLeftTemp.getTextSize() / 1920.0f * screenWidth;
                explainLeftTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                FontSizes = explainRightTemp.getTextSize() / 1920.0f * screenWidth;
                explainRightTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);

        //Title字体
                FontSizes =  titletop.getTextSize() / 1920.0f * screenWidth;
                titletop.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
        }
        else {
            // On a pad nothing above scales the anion number. On other screens AnionNumberSize
            // keeps the size from before the width scaling (set above), since the receiver's local
            // path scales it by screenWidth/1920 itself, from this fixed base on every update, so
            // repeated updates do not shrink the text step by step.
            AnionNumberSize = AnionNumber.getTextSize();
        }
        // Chooses CurrentDevice from SmallApplication's device list. With more than one device,
        // rotation is scheduled; with exactly one, that device is taken. Any device flagged for
        // display then replaces that choice.
        if (IsLocal.equals("Net"))
        {
            if (SmallApplication.get_Devices().size() > 0)
            {
                if (SmallApplication.get_Devices().size() > 1)
                {
                    // The first rotation waits the first device's loop time exactly as given. Each
                    // later step in heartBeatRunnable waits ten times its device's value.
                    mHandler.postDelayed(heartBeatRunnable, SmallApplication.get_Devices().get(0).get_DeviceLoopShowTime());
                }
                else {
                    CurrentDevice = SmallApplication.get_Devices().get(0);
                }
            }
            // The last flagged device wins. With three devices where the second and third are
            // flagged, the third is shown.
            for (Device item : SmallApplication.get_Devices()) {
                if (item.get_DeviceIsShow() == true)
                {
                    CurrentDevice = item;
                }
            }
            // With no devices at all, a blank Device carrying a message as its name is used, so
            // the title and the command buttons still have a non-null CurrentDevice.
            if (CurrentDevice == null)
            {
                if (SmallApplication.get_Devices().size() > 0 )
                    CurrentDevice = SmallApplication.get_Devices().get(0);
                else
                {
                    CurrentDevice = new Device();
                    CurrentDevice.setDeviceName("您账户下没有任何设备请与生产");
                }

            }
            titletop.setText("监测设备："+ CurrentDevice.getDeviceName());

        }
        // Redraws the last reading the receiver saved in SmallApplication.upDeviceData. In Net
        // mode this reading passes through ShowUIData's device filter, so a reading from another
        // device is stored but not drawn.
        if (SmallApplication.upDeviceData != null) {
            ShowUIData(SmallApplication.upDeviceData);
            Log.d(TAG, "=====================================断链后拼接数据");
        } else {
            Log.d(TAG, "=====================================第一次显示");
        }
        if (CurrentDevice != null)
        {
            // Runs after the redraw and replaces the name-based title set above with the device
            // ID, while TitleA gets the name. In local mode CurrentDevice is still null here, so
            // the saved title stays.
            titletop.setText("监测设备："+CurrentDevice.getDeviceID());
            TitleA.setText(CurrentDevice.getDeviceName());
        }

    }


    /**
     * Shared by OnSwitch_Device_Btn and heartBeatRunnable, so a manual switch also moves the point
     * from which the timer continues.
     */
    private int DevicesLoopIndex = 0;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplied each time the window regains focus, for example after a dialog closes, so the
        // status and navigation bars are hidden again with the content laid out beneath them.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    /**
     * Shows AnionStatus's current pixel text size, which reflects the scaling done in onCreate on
     * non-pad screens.
     */
    public void OnTest(View view) {
        Toast.makeText(this, String.valueOf(AnionStatus.getTextSize()),100).show();
    }


    /**
     * Tracks the panel's visibility. It starts false, so the first press shows the panel, and the
     * two states match only if the layout starts with the panel hidden.
     */
    private Boolean deviceConfigViewFlag = false;
    public void OnConfigBtn(View view) {
        if (!deviceConfigViewFlag)
        {
            //可见
            linearLayout.setVisibility(View.VISIBLE);
            deviceConfigViewFlag = true;
        }
        else{
            linearLayout.setVisibility(View.GONE);
            deviceConfigViewFlag = false;
        }
    }

    public void OnSeeting_Btn(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }


    /**
     * Advances to the next device and wraps at the end: with three devices, index 2 goes to 3,
     * which exceeds 2, so the index resets to 0. The stored reading for that device is then drawn.
     * An empty device list makes get throw, and the catch below only prints the error.
     */
    public void OnSwitch_Device_Btn(View view) {
        try {
            DevicesLoopIndex++;
            if (DevicesLoopIndex > SmallApplication.get_Devices().size() - 1) {
                DevicesLoopIndex = 0;
            }
            CurrentDevice = SmallApplication.get_Devices().get(DevicesLoopIndex);
            titletop.setText(CurrentDevice.getDeviceName());
            // ShowUIData returns at once when no reading is stored for the device, so the numbers
            // from the previous device stay on screen.
            DeviceData deviceData = SmallApplication.getDeviceDataByDeviceID(CurrentDevice.getDeviceID());

            ShowUIData(deviceData);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The two branches are independent substring tests, so a mode string that contains both
     * "local" and "Net" sends both commands.
     */
    public void onResetData(View view) {
        if (IsLocal.contains("local")) {
            Intent mIntent = new Intent();
            // In local mode the command is the plain word in extra Send.TCP.WST, delivered by a
            // broadcast with action Send.TcpService.Message.
            mIntent.setAction("Send.TcpService.Message");
            mIntent.putExtra("Send.TCP.WST", "ResetData");
            sendBroadcast(mIntent);
            Toast.makeText(this, "归零完毕-请耐心等待", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 归零按钮响应完毕");
        }

        if (IsLocal.contains("Net")) {
            // Without a chosen device there is no device ID to address, so the user is told to
            // wait and nothing is sent.
            if (CurrentDevice == null) {
                Toast.makeText(this, "服务链接中.请稍后...", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent mIntent = new Intent();
            mIntent.setAction("Send.WebSocket.Message");
            // The remote payload is the literal prefix DeviceCommandSend7F followed by the
            // command's Gson JSON. Command ID 4 here and 2 in onCorrectingTime tell the requests
            // apart, the send time is a fixed string, and the command text is empty.
            DeviceCommandSend deviceCommandSend = new DeviceCommandSend();
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            deviceCommandSend.setCommandState(false);
            deviceCommandSend.setUserID(SmallApplication.get_User().get_UserID());
            deviceCommandSend.setSendDeviceID(CurrentDevice.getDeviceID());
            deviceCommandSend.setSendTime("1988-1-1 0:0:0");
            deviceCommandSend.setSendDeviceCommandID(4L);
            deviceCommandSend.setSendCommand("");
            mIntent.putExtra("Send.TCP.WST", "DeviceCommandSend7F" + gson.toJson(deviceCommandSend));
            sendBroadcast(mIntent);
            Toast.makeText(this, "远程归零完毕-请耐心等待", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 远程按钮响应完毕");
        }
    }
    /**
     * Follows the same pattern as onResetData: the plain word CorrectingTime in local mode, and in
     * Net mode a DeviceCommandSend with command ID 2 for CurrentDevice.
     */
    public void onCorrectingTime(View view) {
        if (IsLocal.contains("local")) {
            Intent mIntent = new Intent();
            mIntent.setAction("Send.TcpService.Message");
            mIntent.putExtra("Send.TCP.WST", "CorrectingTime");
            sendBroadcast(mIntent);
            Toast.makeText(this, "校时完毕", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 归零按钮响应完毕");
        }

        if (IsLocal.contains("Net")) {
            if (CurrentDevice == null) {
                Toast.makeText(this, "服务链接中.请稍后...", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent mIntent = new Intent();
            mIntent.setAction("Send.WebSocket.Message");
            DeviceCommandSend deviceCommandSend = new DeviceCommandSend();

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            deviceCommandSend.setCommandState(false);
            deviceCommandSend.setUserID(SmallApplication.get_User().get_UserID());
            Log.d(TAG, "========================" + deviceCommandSend.getUserID());
            deviceCommandSend.setSendDeviceID(CurrentDevice.getDeviceID());
            deviceCommandSend.setSendTime("1988-1-1 0:0:0");
            deviceCommandSend.setSendCommand("");
            deviceCommandSend.setSendDeviceCommandID(2L);
            String sendMsg = gson.toJson(deviceCommandSend);
            mIntent.putExtra("Send.TCP.WST", "DeviceCommandSend7F" + sendMsg);
            sendBroadcast(mIntent);
            Toast.makeText(this, "远程校时完毕", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 远程校时按钮响应完毕" + sendMsg);
        }
    }

    /**
     * Local mode only. A mode string without "local" sends nothing and shows no message.
     */
    public void onEnableAPBtn(View view) {
        if (IsLocal.contains("local")) {
            Intent mIntent = new Intent();
            mIntent.setAction("Send.TcpService.Message");
            mIntent.putExtra("Send.TCP.WST", "EnableAP");
            sendBroadcast(mIntent);
            Toast.makeText(this, "启用AP命令发送完毕", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles every reading broadcast on the com.servicecallback.content action. The message extra
     * holds the JSON. In Net mode only messages containing DeviceDataID are parsed; in local mode
     * every message is parsed as a DeviceData.
     */
    private class ZenvoViaMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // Broadcasts without the message extra are ignored.
            if (message == null) return;

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            // Messages containing Error2 are shown as a toast, and processing then continues with
            // the same message.
            if (message.contains("Error2")) Toast.makeText(MainSimpleBleActivity.this,message,100).show();

            if (IsLocal.equals("Net")) {
                if (message.contains("DeviceDataID")) {

                    // Saved as upDeviceData before the validity check below, so a reading whose
                    // anion value is 0 or less still becomes the reading onCreate redraws.
                    // ShowUIData then discards it there.
                    DeviceData deviceData = gson.fromJson(message, DeviceData.class);
                    SmallApplication.upDeviceData = deviceData;

                    // PM1 is replaced by PM2.5 × 1.05 on the same object, for example 40 gives
                    // 42.0. The stored reading and the drawn one therefore both carry the derived
                    // value.
                    SmallApplication.upDeviceData.setPm1(SmallApplication.upDeviceData.getPm25() * 1.05f);

                    if (deviceData.getAnion() <= 0.0f) return;
                    // Copies the reading's ID into the device ID so that SmallApplication can look
                    // the reading up by device. The filter below compares that ID with
                    // CurrentDevice.
                    deviceData.setDeviceID(deviceData.getDeviceDataID());
                    SmallApplication.add(deviceData);

                        // Readings from other devices stay stored for OnSwitch_Device_Btn but are
                        // not drawn.
                        if (!deviceData.getDeviceDataID().equals(CurrentDevice.getDeviceID())) {
                            return;
                        }

                    //显示数据

                    DeviceDataDateTimeNumber.setText(deviceData.getDeviceDataDateTime());

                    TemperatureNumber.setText(format2(deviceData.getTemperature()));
                    HumidityNumber.setText(format2(deviceData.getHumidity()));
                    //负离子
                    int Anion = deviceData.getAnion().intValue();

                    String AnionString = conversionTime(String.valueOf(Anion));

                    // A whole number of up to five digits (below 100000) is shown as it is. Six or
                    // more digits show the ten-thousands truncated and followed by 万, for example
                    // 123456 → 12.3456 → "12万".
                    if (AnionString.length() <= 5) {
                        AnionString = conversionTime(AnionString);
                        AnionNumber.setText(AnionString);
                    } else if (AnionString.length() >= 6)//大于万
                    {
                        AnionString = conversionTime(String.valueOf(deviceData.getAnion() / 10000.0f)) + "万";
                        if (AnionString.length() >= 5) {
                            //保持当前字号
                        } else if (AnionString.length() >= 6) {
                            AnionString = format2(deviceData.getAnion()) + "万";
                            AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, (AnionNumber.getTextSize()) - 60);
                        }
                        AnionNumber.setText(AnionString);
                    }


                    // Rainfall is shown as Float.toString without truncation, for example "0.05".
                    // UpTAGStatus later replaces it with N/A when the value is 0 or less.
                    RainfallNumber.setText(deviceData.getRainfall().toString());

                    // Particle, TVOC and carbon dioxide values are cut at the decimal point, not
                    // rounded, so 42.9 shows as "42".
                    Pm1Number.setText(conversionTime(deviceData.getPm1().toString()));

                    Pm25Number.setText(conversionTime(deviceData.getPm25().toString()));

                    Pm10Number.setText(conversionTime(deviceData.getPm10().toString()));

                    TVOCNumber.setText(conversionTime(deviceData.getTVOC().toString()));

                    CarbonDioxideNumber.setText(conversionTime(deviceData.getCarbonDioxide().toString()));

                    // Called after all number texts are set, so the N/A texts that UpTAGStatus
                    // writes for rainfall and carbon dioxide win.
                    UpTAGStatus(deviceData);

                }
                if (message.contains("SendCommandID")) {
                }
            }
            else {

                DeviceData deviceData = gson.fromJson(message, DeviceData.class);


                /*非法数据不录入*/
                if (deviceData.getAnion() <= 0.0f) {
                    return;
                }

                //显示数据

                DeviceDataDateTimeNumber.setText(deviceData.getDeviceDataDateTime());

                TemperatureNumber.setText(format2(deviceData.getTemperature()));
                HumidityNumber.setText(format2(deviceData.getHumidity()));
                //负离子
                int Anion = deviceData.getAnion().intValue();

                String AnionString = conversionTime(String.valueOf(Anion));

                // In local mode the anion font is recomputed on every update from the fixed base
                // AnionNumberSize. With a base of 160 px on a 1080 px screen, a number of up to
                // five digits gets 160 / 1920 × 1080 = 90 px on non-pad screens.
                if (AnionString.length() <= 5) {
                    AnionString = conversionTime(AnionString);

                    if (!Util.isPad(getBaseContext())) {
                        Float FontSizes = AnionNumberSize / 1920 * screenWidth;

                        AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                    }

                } else if (AnionString.length() >= 6)//大于万
                {
                    AnionString = conversionTime(String.valueOf(deviceData.getAnion() / 10000.0f)) + "万";
                    // Below five characters the ten-thousands are shown with one rounded decimal
                    // at the base size. For example, 123456 gives "12万" at first and then "12.3万",
                    // and 1000000 gives "100.0万".
                    if (AnionString.length() < 5) {
                        AnionString = format2(deviceData.getAnion() / 10000.0f) + "万";

                        Float FontSizes = AnionNumberSize / 1920 * screenWidth;

                        AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                    } else if (AnionString.length() >= 5) {
                        AnionString = conversionTime(String.valueOf(deviceData.getAnion() / 10000.0f)) + "万";
                        Float FontSizes = (AnionNumberSize - 85.0f) / 1920 * screenWidth;

                        AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizes);
                    }

                }


                AnionNumber.setText(AnionString);


                RainfallNumber.setText(deviceData.getRainfall().toString());

                Pm1Number.setText(conversionTime(deviceData.getPm1().toString()));

                Pm25Number.setText(conversionTime(deviceData.getPm25().toString()));

                Pm10Number.setText(conversionTime(deviceData.getPm10().toString()));

                TVOCNumber.setText(conversionTime(deviceData.getTVOC().toString()));

                CarbonDioxideNumber.setText(conversionTime(deviceData.getCarbonDioxide().toString()));

                UpTAGStatus(deviceData);

                // In local mode the reading is saved only after it has been drawn and only when
                // valid. It is not passed to SmallApplication.add, so OnSwitch_Device_Btn finds no
                // local readings.
                SmallApplication.upDeviceData = deviceData;


            }
        }
    }

    /**
     * 负离子点击事件
     */
    public void OnClickAnionGo(View view) {

        // The four tile handlers differ only in the ViewType extra. IsLocal is forwarded exactly
        // as this screen received it.
        Intent intent = new Intent(this, MonitoringItems.class);
        intent.putExtra("IsLocal",IsLocal);
        intent.putExtra("ViewType","Anion");
        startActivity(intent);
    }
    /**
     * 二氧化碳点击事件
     */
    public void OnClickCarbonDioxideGo(View view) {

        Intent intent = new Intent(this, MonitoringItems.class);
        intent.putExtra("IsLocal",IsLocal);
        intent.putExtra("ViewType","CarbonDioxide");
        startActivity(intent);
    }
    /**
     * 降雨量点击事件
     */
    public void OnClickRainfallGo(View view) {

        Intent intent = new Intent(this, MonitoringItems.class);
        intent.putExtra("IsLocal",IsLocal);
        intent.putExtra("ViewType","Rainfall");
        startActivity(intent);
    }
    /**
     * TVOC 点击事件
     */
    public void OnClickTVOCGo(View view) {

        Intent intent = new Intent(this, MonitoringItems.class);
        intent.putExtra("IsLocal",IsLocal);
        intent.putExtra("ViewType","TVOC");
        startActivity(intent);
    }


    private void doRegisterReceiver() {
        zenvoViaMessageReceiver = new ZenvoViaMessageReceiver();
        IntentFilter filter = new IntentFilter("com.servicecallback.content");
        // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts from this app. Without
        // registering the flag, newer Android versions reject a runtime receiver.
        ContextCompat.registerReceiver(this, zenvoViaMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        zenvoViaMessageReceiverError = new ZenvoViaMessageReceiverError();
        // The second receiver listens on the com.servicecallback.Exception action and reads that
        // intent's Exception extra.
        IntentFilter filters = new IntentFilter("com.servicecallback.Exception");
        ContextCompat.registerReceiver(this, zenvoViaMessageReceiverError, filters, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // The receivers and the device rotation started in onCreate end with this screen.
        unregisterReceiver(zenvoViaMessageReceiver);
        unregisterReceiver(zenvoViaMessageReceiverError);
        mHandler.removeCallbacks(heartBeatRunnable);
        super.onDestroy();
    }

    /**
     * Parses an English text such as "EEE MMM dd yyyy hh:mm:ss z" and reformats it as "yyyy-MM-dd
     * HH:mm:ss" in the default time zone. Null or empty input returns "". Unparseable input leaves
     * the date null, formatting it throws, the outer catch handles that, and the result is again
     * "".
     */
    public String changeGmtTimeToDateTime(String gmt_time) {
        SimpleDateFormat ttzDateString = new SimpleDateFormat("EEE MMM dd yyyy hh:mm:ss z", Locale.ENGLISH);

        SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = "";
        try {
            Date _date = null;

            if (gmt_time != null && !gmt_time.equals("")) {
                try {
                    _date = ttzDateString.parse(gmt_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dateString = yyyymmdd.format(_date);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateString;
    }

    /**
     * 截取小数点之前的部分
     */
    public String conversionTime(String value) {
        // Copies characters until the first '.', so "42.9" gives "42" and "-0.5" gives "-0". A
        // string without a dot is returned unchanged.
        StringBuffer tempS = new StringBuffer("");
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != '.') {
                tempS.append(value.charAt(i));

            } else {
                return tempS.toString();
            }
        }
        return tempS.toString();

    }


    /**
     * titletop shows either the saved name or a device's ID or name, depending on mode and on
     * rotation. TitleA shows the current device's name.
     */
    private TextView titletop;
    private TextView TitleA;
    public void OnAlertTitleBox(View view) {
        final EditText inputServer = new EditText(this);
        // Reads the same preference file and key as onCreate, so the dialog starts with the name
        // currently in use.
        SharedPreferences pref = getSharedPreferences("ActivityTitleName", Activity.MODE_PRIVATE);
        String name = pref.getString("MainSmallName", "示例企业数据平台");
        inputServer.setText(name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("名称设置").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);

        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String inputName = inputServer.getText().toString();
                Log.d(TAG, "onClick: 点击了保存");
                SharedPreferences.Editor editor = getSharedPreferences("ActivityTitleName", Activity.MODE_PRIVATE).edit();
                editor.putString("MainSmallName", inputServer.getText().toString());
                // commit writes synchronously before the toast. The title view is also updated
                // directly, because onCreate reads the preference only when the screen is created.
                editor.commit();
                Toast.makeText(MainSimpleBleActivity.this, "名称保存成功", Toast.LENGTH_SHORT).show();
                titletop.setText(inputServer.getText().toString());

            }
        });
        builder.show();
        Log.d(TAG, "OnAlertTitleBox:===============================================");

    }

    public void OnShowHistoryDate(View view) {
        startActivity(new Intent(this,HistoryDataActivity.class));
    }

    /**
     * Base pixel size for the anion number before onCreate's width scaling (on a pad, the layout's
     * size). The receiver's local path derives the anion font from it.
     */
    private  Float AnionNumberSize = 0f;
    /**
     * 显示设备数据
     */

    private  void ShowUIData(DeviceData deviceData)
    {
        // Shared by onCreate and OnSwitch_Device_Btn. Null readings and readings with an anion
        // value of 0 or less are dropped before anything is stored or drawn.
        if (deviceData == null) return;
        if (deviceData.getAnion() <= 0.0f) return;
        // Stores the reading under its own ID even when it is not drawn, as in the receiver's Net
        // path. The object passed in is changed in place.
        deviceData.setDeviceID(deviceData.getDeviceDataID());
        SmallApplication.add(deviceData);
        // Readings for other devices are still stored but not drawn. Local mode has no current
        // device.
        if (CurrentDevice != null && !deviceData.getDeviceDataID().equals(CurrentDevice.getDeviceID())) {
            return;
        }

        DeviceDataDateTimeNumber.setText(deviceData.getDeviceDataDateTime());

        // format2 renders NaN as the format's NaN symbol, so the text is cleared right after for
        // NaN readings. The same set-then-clear pattern repeats for each measurement below.
        TemperatureNumber.setText(format2(deviceData.getTemperature()));

        if (Float.isNaN(deviceData.getTemperature()))
        {
            TemperatureNumber.setText("");
        }

        HumidityNumber.setText(format2(deviceData.getHumidity()));
        if (Float.isNaN(deviceData.getHumidity()))
        {
            HumidityNumber.setText("");
        }
        //负离子
        int Anion = deviceData.getAnion().intValue();

        String AnionString = conversionTime(String.valueOf(Anion));

        // Uses the same anion formatting as the receiver's Net path, for example 123456 → "12万".
        // The font size is not recalculated here.
        if (AnionString.length() <= 5) {
            AnionString = conversionTime(AnionString);
            AnionNumber.setText(AnionString);
        } else if (AnionString.length() >= 6)//大于万
        {
            AnionString = conversionTime(String.valueOf(deviceData.getAnion() / 10000.0f)) + "万";
            if (AnionString.length() >= 5) {
                //保持当前字号
            } else if (AnionString.length() >= 6) {
                AnionString = format2(deviceData.getAnion()) + "万";
                AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, (AnionNumber.getTextSize()) - 60);
            }


            AnionNumber.setText(AnionString);
        }
        RainfallNumber.setText(deviceData.getRainfall().toString());
        if (Float.isNaN(deviceData.getRainfall()))
        {
            RainfallNumber.setText("");
        }

        Pm1Number.setText(conversionTime(deviceData.getPm1().toString()));

        if (Float.isNaN(deviceData.getPm1()))
        {
            Pm1Number.setText("");
        }
        Pm25Number.setText(conversionTime(deviceData.getPm25().toString()));
        if (Float.isNaN(deviceData.getPm25()))
        {
            Pm25Number.setText("");
        }
        Pm10Number.setText(conversionTime(deviceData.getPm10().toString()));

        if (Float.isNaN(deviceData.getPm10()))
        {
            Pm10Number.setText("");
        }
        TVOCNumber.setText(conversionTime(deviceData.getTVOC().toString()));

        if (Float.isNaN(deviceData.getTVOC()))
        {
            TVOCNumber.setText("");
        }
        CarbonDioxideNumber.setText(conversionTime(deviceData.getCarbonDioxide().toString()));
        if (Float.isNaN(deviceData.getCarbonDioxide()))
        {
            CarbonDioxideNumber.setText("");
        }

        // Run last so that its N/A texts for rainfall and carbon dioxide override the numbers set
        // above.
        UpTAGStatus(deviceData);
    }

    /**
     * 保留小数点后1位
     */
    public static String format2(double value) {
        // HALF_UP on the double value, so 12.25 → "12.3" and 12.24 → "12.2". The decimal separator
        // follows the default locale.
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);

        return df.format(value);
    }
    /**
     * 保留小数点后2位
     */
    public static String format3(double value) {
        // Same as format2 but with two decimals, so 0.125 → "0.13".
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);

        return df.format(value);
    }

    /**
     * 设置标识的背景色和文字
     */
    private void UpTAGStatus(DeviceData netMsg)
    {
            //负离子
            if (netMsg.getAnion() > 0 && netMsg.getAnion() < 300) {
                AnionStatus.setText("极不清新");
                AnionStatusBackground.setColor(Color.rgb(98, 27, 120));
                AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage1));

            } else if (netMsg.getAnion() >= 300 && netMsg.getAnion() < 600 ) {
                AnionStatus.setText("不清新");
                AnionStatusBackground.setColor(Color.rgb(255, 0, 0));

                AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage2));
            } else if (netMsg.getAnion() >= 600 && netMsg.getAnion() < 1000) {
                AnionStatus.setText("较为清新");
                AnionStatusBackground.setColor(Color.rgb(244, 228, 94));
                AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage3));
            } else if (netMsg.getAnion() >= 1000  && netMsg.getAnion() < 1500) {
                AnionStatus.setText("清新空气");
                AnionStatusBackground.setColor(Color.rgb(2, 177, 198));
                AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage4));
            } else if (netMsg.getAnion() >= 1500 && netMsg.getAnion() < 2500 ) {
                AnionStatus.setText("非常清新");
                AnionStatusBackground.setColor(Color.rgb(19, 183, 169));
                AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage5));
            }
            else if (netMsg.getAnion() >= 2500)
            {
                AnionStatus.setText("生态氧吧");
                AnionStatusBackground.setColor(Color.rgb(0, 153, 68));
                AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage6));
            }

             // Temperature bands split at 10, 20, 28 and 32. NaN fails every comparison, so only
             // the NaN check below sets its label.
             if (netMsg.getTemperature() < 10) {
                TemperatureStatus.setText("　冷　");
                TemperatureStatusBackground.setColor(Color.rgb(2, 177, 198));
            } else if (netMsg.getTemperature() >= 10 && netMsg.getTemperature() < 20) {
                TemperatureStatus.setText("偏　冷");
                TemperatureStatusBackground.setColor(Color.rgb(19, 183, 169));
            } else if (netMsg.getTemperature() >= 20 && netMsg.getTemperature() < 28) {
                TemperatureStatus.setText("适　中");
                TemperatureStatusBackground.setColor(Color.rgb(0, 153, 68));
            } else if (netMsg.getTemperature() >= 28 && netMsg.getTemperature() < 32) {
                TemperatureStatus.setText("偏　热");
                TemperatureStatusBackground.setColor(Color.rgb(244, 228, 94));
            } else if (netMsg.getTemperature() >= 32) {
                TemperatureStatus.setText("　热　");
                TemperatureStatusBackground.setColor(Color.rgb(255, 0, 0));
            }
             if (Float.isNaN(netMsg.getTemperature()))
            {
                TemperatureStatus.setText("　NA　");
                TemperatureStatusBackground.setColor(Color.rgb(2, 177, 198));
            }


             // Humidity bands split at 30 and 60. As with temperature, NaN falls through to the NA
             // check.
             if (netMsg.getHumidity() < 30) {
                HumidityStatus.setText("干　燥");
                HumidityStatusBackground.setColor(Color.rgb(244, 228, 94));
            } else if (netMsg.getHumidity() >= 30 && netMsg.getHumidity() < 60) {
                HumidityStatus.setText("适　中");
                HumidityStatusBackground.setColor(Color.rgb(0, 153, 68));
            } else if (netMsg.getHumidity() >= 60) {
                HumidityStatus.setText("潮　湿");
                HumidityStatusBackground.setColor(Color.rgb(2, 177, 198));
            }
             if (Float.isNaN(netMsg.getHumidity()))
            {
                HumidityStatus.setText("　NA　");
                HumidityStatusBackground.setColor(Color.rgb(0, 153, 68));
            }




             // The first test is true for any value below 35, including negatives. The further
             // bands split at 75, 135 and 250.
             if (netMsg.getPm25() >= 0 && netMsg.getPm25() < 35 || netMsg.getPm25() <= 0) {
                Pm25Status.setText("优　级");
                Pm25StatusBackground.setColor(Color.rgb(0, 153, 68));
            } else if (netMsg.getPm25() >= 35 && netMsg.getPm25()<75) {
                Pm25Status.setText("正　常");
                Pm25StatusBackground.setColor(Color.rgb(19, 183, 169));
            } else if (netMsg.getPm25() >= 75 && netMsg.getPm25() < 135) {
                Pm25Status.setText("轻　污");
                Pm25StatusBackground.setColor(Color.rgb(244, 228, 94));
            } else if (netMsg.getPm25() >= 135 && netMsg.getPm25() < 250) {
                Pm25Status.setText("重　污");
                Pm25StatusBackground.setColor(Color.rgb(255, 0, 0));
            }
            else if (netMsg.getPm25() >= 250) {
                Pm25Status.setText("严　污");
                Pm25StatusBackground.setColor(Color.rgb(98, 27, 120));
            }
             if (Float.isNaN(netMsg.getPm25()))
            {
                Pm25Status.setText("　NA　");
                Pm25StatusBackground.setColor(Color.rgb(0, 153, 68));
            }


             // PM10 decides both the PM10 and the PM1 label texts. Values from 35 to below 75
             // still read "优", but with the second color.
             if (netMsg.getPm10() > 0 && netMsg.getPm10() < 35 || netMsg.getPm10() <= 0) {
                Pm10Status.setText("　优　");
                Pm1Status.setText("　优　");
                Pm10StatusBackground.setColor(Color.rgb(0, 153, 68));
            } else if (netMsg.getPm10() >= 35 && netMsg.getPm10() < 75) {
                Pm10Status.setText("　优　");
                Pm1Status.setText("　优　");
                Pm10StatusBackground.setColor(Color.rgb(19, 183, 169));
            } else if (netMsg.getPm10() >= 75 && netMsg.getPm10() < 135) {
                Pm10Status.setText("轻　污");
                Pm1Status.setText("轻　污");
                Pm10StatusBackground.setColor(Color.rgb(244, 228, 94));
            } else if (netMsg.getPm10() >= 135 && netMsg.getPm10() < 250) {
                Pm10Status.setText("重　污");
                Pm1Status.setText("重　污");
                Pm10StatusBackground.setColor(Color.rgb(255, 0, 0));
            }
            else if (netMsg.getPm10()>= 250) {
                Pm10Status.setText("严　污");
                Pm1Status.setText("严　污");
                Pm10StatusBackground.setColor(Color.rgb(98, 27, 120));
            }
             if (Float.isNaN(netMsg.getPm10()))
            {
                Pm10Status.setText("　NA　");
                Pm1Status.setText("　NA　");
                Pm10StatusBackground.setColor(Color.rgb(0, 153, 68));
            }
            //PM1 与 PM10 同一状态，也取它的颜色
            Pm1StatusBackground.setColor(Pm10StatusBackground.getColor());


             // The first rainfall chain gives "极佳" to every value of 0.003 and above. The second
             // chain below runs afterwards and overrides this wherever one of its ranges matches.
             // For example, 0.05 ends as "安全", while 0.02 matches no later range and keeps "极佳".
             if (netMsg.getRainfall() >= 0.003f) {
                RainfallStatus.setText("极　佳");
                RainfallStatusBackground.setColor(Color.rgb(19, 183, 169));
            } else if (netMsg.getRainfall() > 0.03f && netMsg.getRainfall() < 0.08f) {
                RainfallStatus.setText("安　全");
                RainfallStatusBackground.setColor(Color.rgb(0, 153, 68));
            } else if (netMsg.getRainfall() > 0.08f && netMsg.getRainfall() < 0.12f) {
                RainfallStatus.setText("轻　度");
                RainfallStatusBackground.setColor(Color.rgb(244, 228, 94));
            } else if (netMsg.getRainfall() > 0.13f && netMsg.getRainfall() < 0.16f) {
                RainfallStatus.setText("重　度");
                RainfallStatusBackground.setColor(Color.rgb(255, 0, 0));
            }
            else if (netMsg.getRainfall() > 0.16f) {
                RainfallStatus.setText("严　重");
                RainfallStatusBackground.setColor(Color.rgb(98, 27, 120));
            }

            // A reading of exactly 0 shows N/A in both the label and the number.
            if(netMsg.getRainfall() == 0f || netMsg.getRainfall() == 0f)
            {
                RainfallStatus.setText("　N/A　");
                RainfallStatusBackground.setColor(Color.rgb(2, 177, 198));

                RainfallNumber.setText("N/A");
            }


             // Second chain for (0,0.003], (0.031,0.1), (0.101,0.15), (0.151,0.2) and above 0.201.
             // A NaN reading matches neither chain nor the zero checks, so the label keeps the
             // text of the previous reading.
             if (netMsg.getRainfall() <= 0.003f && netMsg.getRainfall() > 0f ) {
                RainfallStatus.setText("极　佳");
                RainfallStatusBackground.setColor(Color.rgb(19, 183, 169));
            } else if (netMsg.getRainfall() > 0.031f && netMsg.getRainfall() < 0.1f) {
                RainfallStatus.setText("安　全");
                RainfallStatusBackground.setColor(Color.rgb(0, 153, 68));
            } else if (netMsg.getRainfall() > 0.101f && netMsg.getRainfall() < 0.15f) {
                RainfallStatus.setText("轻　超");
                RainfallStatusBackground.setColor(Color.rgb(244, 228, 94));
            } else if (netMsg.getRainfall() > 0.151f && netMsg.getRainfall() < 0.20f) {
                RainfallStatus.setText("重　超");
                RainfallStatusBackground.setColor(Color.rgb(255, 0, 0));
            }
            else if (netMsg.getRainfall() > 0.201f) {
                RainfallStatus.setText("严　重");
                RainfallStatusBackground.setColor(Color.rgb(98, 27, 120));
            }

            // Every value of 0 or less ends as N/A, which also covers negatives that the earlier
            // zero check missed.
            if(netMsg.getRainfall() <= 0 || netMsg.getRainfall() <= 0 || netMsg.getRainfall() <= 0)
            {
                RainfallStatus.setText("　N/A　");
                RainfallStatusBackground.setColor(Color.rgb(2, 177, 198));

                RainfallNumber.setText("N/A");
            }

             // Carbon dioxide bands split at 500, 800 and 1500. A value of 0 first gets "正常" and
             // is then overridden by the N/A block below.
             if (netMsg.getCarbonDioxide() < 500) {
                CarbonDioxideStatus.setText("正　常");
                CarbonDioxideStatusBackground.setColor(Color.rgb(0, 153, 68));
            } else if (netMsg.getCarbonDioxide() >= 500 && netMsg.getCarbonDioxide() < 800) {
                CarbonDioxideStatus.setText("偏　高");
                CarbonDioxideStatusBackground.setColor(Color.rgb(244, 228, 94));
            } else if (netMsg.getCarbonDioxide() >= 800 && netMsg.getCarbonDioxide() < 1500) {
                CarbonDioxideStatus.setText("超　标");
                CarbonDioxideStatusBackground.setColor(Color.rgb(255, 0, 0));
            }
             else if (netMsg.getCarbonDioxide() >= 1500) {
                CarbonDioxideStatus.setText("缺　氧");
                CarbonDioxideStatusBackground.setColor(Color.rgb(98, 27, 120));
            }
             if (Float.isNaN(netMsg.getCarbonDioxide()))
            {
                CarbonDioxideStatus.setText("　NA　");
                CarbonDioxideStatusBackground.setColor(Color.rgb(0, 153, 68));
            }
            // A reading without carbon dioxide (0) shows N/A in the label and the number.
            if (netMsg.getCarbonDioxide() == 0)
            {
                CarbonDioxideStatus.setText("　N/A　");
                CarbonDioxideStatusBackground.setColor(Color.rgb(0, 153, 68));
                CarbonDioxideNumber.setText("N/A");
            }
             // Only negative TVOC values read N/A. Zero and NaN read "正常". The TVOC background is
             // never recolored, so it keeps the layout's color.
             if (netMsg.getTVOC() < 0) {
                TVOCStatus.setText("N/A");
            } else {

                TVOCStatus.setText("正　常");
            }
    }


    //添加设备
    public void OnAddDevice(View view) {

        // Multi-line input for the device number. Its text is read only when the positive button
        // is pressed.
        final EditText edt = new EditText(this);
        edt.setMinLines(3);
        edt.setText("");

        new AlertDialog.Builder(this).setIcon(android.R.drawable.btn_star).setTitle("请输入设备编号:").setView(edt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String InputDeviceID = edt.getText().toString();
                        try {
                            // The body carries the logged-in user's ID and the entered number. A
                            // missing user makes the toString call throw, which the catch below
                            // only logs.
                            final Map<String, String> params = new HashMap<String, String>();
                            params.put("ThisUserID",  SmallApplication.get_User().get_UserID().toString());
                            params.put("InputDeviceID", InputDeviceID);
                            JSONObject _UserRoletJson = new JSONObject(params);
                            Log.e(TAG, "getdata: " + _UserRoletJson.toString());
                            // POSTs the JSON body with Volley. The response is delivered on the
                            // main thread, so the listeners may show toasts directly.
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                    "http://devices.example/api/ApiDevice/Add",
                                    _UserRoletJson, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The server's code and msg are read with opt calls, so
                                    // missing keys give 0 and "". The message is toasted whatever
                                    // the code is.
                                    int code = response.optInt("code");
                                    String msg = response.optString("msg");
                                    if (code != 0) {
                                        Toast.makeText(MainSimpleBleActivity.this, msg, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(MainSimpleBleActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                    Log.d(TAG, "response -> " + response.toString());

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and HTTP failures are only logged. The user sees
                                    // nothing.
                                    Log.e(TAG, error.getMessage(), error);
                                }
                            }) {
                                @Override
                                public Map<String, String> getHeaders() {
                                    Map<String, String> headers = new HashMap<String, String>();
                                    headers.put("Accept", "application/json");
                                    headers.put("Content-Type", "application/json; charset=UTF-8");
                                    // The same two parameters are also sent as HTTP headers, next
                                    // to the JSON body.
                                    headers.putAll(params);
                                    return headers;
                                }
                            };

                            // VolleySingleton supplies the shared request queue. The dialog has
                            // already closed when the request runs.
                            VolleySingleton.getInstance(MainSimpleBleActivity.this)
                                    .addToRequestQueue(jsonObjectRequest);
                        } catch (Exception e) {
                            Log.d(TAG, "OnRegisterBtn: 报错了" + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Log.d(TAG, "OnRegisterBtn: finally=============");
                        }


                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).create().show();
    }

    /**
     * Created during field initialization on the main thread, so the posted runnables run on the
     * main looper and may update views. onDestroy removes heartBeatRunnable from mHandler.
     */
    private Handler mHandler = new Handler();
    private Handler mHandlerv = new Handler();


    /**
     * Null in local mode. In Net mode onCreate sets it, and the rotation and OnSwitch_Device_Btn
     * replace it. The receiver and ShowUIData draw only readings whose ID matches it.
     */
    private Device CurrentDevice = null;
    private Device SelectCurrentDevice = null;

    private static final long HEART_BEAT_RATE = 10 * 1000;//每隔10秒
    /**
     * Posted from onCreate only when there is more than one device. Each run advances the shared
     * index with wrap-around, sets the title to the device name and reposts itself. The new
     * device's numbers appear with its next broadcast reading, not immediately.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            //处理轮播数据和切换屏多
            Log.e(TAG, "轮播数据开始");
            DevicesLoopIndex++;
            if (DevicesLoopIndex > SmallApplication.get_Devices().size() - 1) {
                DevicesLoopIndex = 0;
            }
            CurrentDevice = SmallApplication.get_Devices().get(DevicesLoopIndex);
            titletop.setText(CurrentDevice.getDeviceName());
            Log.d(TAG, "轮播数据执行完");
            // The delay is the device's loop time × 10, so a value of 1000 gives 10000 ms before
            // the next switch.
            mHandler.postDelayed(this, CurrentDevice.get_DeviceLoopShowTime() * 10);

        }
    };

    /**
     * Starts at 0 and counts runs of heartBeatRunnableV.
     */
    private int timecount ;
    /**
     * Increments the counter on its first six runs. From the seventh run on it shows the toast and
     * a dialog every time, reposting itself every HEART_BEAT_RATE (10 s) through mHandlerv.
     */
    private Runnable heartBeatRunnableV = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "定时器开始");
            if (timecount > 5) {
                Toast.makeText(MainSimpleBleActivity.this, "示例企业拥有版权010-55501234", Toast.LENGTH_LONG).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainSimpleBleActivity.this);
                builder.setTitle("示例企业拥有版权010-55501234").setIcon(android.R.drawable.ic_dialog_info).setMessage("请购买版权-示例企业拥有版权010-55501234");
                builder.show();
            } else {
                timecount = timecount + 1;
            }

            mHandlerv.postDelayed(this, HEART_BEAT_RATE);
            Log.e(TAG, "定时器开始----------------------------------------------------" + timecount);

        }
    };

    /**
     * Opens the other dashboard with the application's stored mode and records in IsMainSimple
     * that this screen is no longer the chosen one. finish then destroys this screen, which runs
     * onDestroy's cleanup.
     */
    public void OnSwitchSmallOrSimple(View view) {
        Intent intent = new Intent(this, MainSmallActivity.class);
        intent.putExtra("IsLocal", SmallApplication.get_IsLocal());
        startActivity(intent);
        SharedPreferences.Editor editor = getSharedPreferences("IsMainSimple", Activity.MODE_PRIVATE).edit();
        editor.putString("IsMainSimple.Show", "False");
        editor.commit();
        finish();
    }

    /**
     * Receives broadcasts on the com.servicecallback.Exception action, registered in
     * doRegisterReceiver, and reads the Exception extra.
     */
    private class ZenvoViaMessageReceiverError extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String Exceptions = intent.getStringExtra("Exception");
        }
    }
}
