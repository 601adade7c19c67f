/*
 * Queries a device's recorded readings for a period and interval from a history endpoint and plots
 * the chosen indicators on a line chart. onCreate sets the default period to yesterday through
 * today, assigns a color to each indicator, builds the chart manager and preselects the device
 * when only one exists. The indicator, interval and device dialogs, plus a separate date-picker
 * activity, update the shared fields action, SelectColorNames, SelectType, SDate/EDate and
 * ThisSelectDeviceID. The dialog confirm buttons and the query button then call
 * getServerDeviceData. That method posts the parameters with Volley, parses each returned object
 * into a DeviceData, clears the chart and hands the rows and selected colors to the chart manager.
 */
package com.zenvovia.smallactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.GsonBuilder;
import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.customlinechart.NewDynamicLineChartManager;
import com.zenvovia.netmsg.Comon.Util;
import com.zenvovia.netmsg.VolleySingleton;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.netmsg.bean.DeviceData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryDataActivity extends AppCompatActivity {

    /**
     * Resolves to the runtime class's simple name and is the tag for every log line here.
     */
    private final String TAG = this.getClass().getSimpleName();

    LineChart lineChartView;
    /**
     * Each name is also the key into ColorNames and SelectColorNames, and its index lines up with
     * itemsSelect.
     */
    final String[] items = {"负氧离子", "温度", "湿度", "甲醛", "二氧化碳", "TVOC", "PM1", "PM2.5", "PM10"};
    /**
     * Passed to the indicator dialog so it reopens with the earlier picks ticked; the dialog
     * listener keeps it in step with each toggle.
     */
    boolean[] itemsSelect = {false, false, false, false, false, false, false, false, false};

    /**
     * The order matches the codes the type dialog maps these labels to: Minute, Minutes, Hour,
     * Day.
     */
    final String[] TypeItems = {"分钟", "十分钟", "小时", "天"};
    /**
     * The English code ("Minute", "Minutes", "Hour", "Day") sent as the Type parameter; starts
     * as "Minute" (分钟) until a pick in the type dialog replaces it.
     */
    private String SelectType = "Minute";


    /**
     * Day strings for the query bounds; onCreate fills both in yyyy-MM-dd form, and
     * onActivityResult overwrites them from SmallApplication.
     */
    private String SDate = "";
    private String EDate = "";
    /**
     * Indicator names in the order they were ticked; the dialog confirm buttons query only while
     * it is non-empty.
     */
    private List<String> action = new ArrayList<>();
    /**
     * Only its size is read: it gains one entry per tap in the type dialog, so a non-empty list
     * marks that an interval was picked at least once.
     */
    private List<String> TypeAction = new ArrayList<>();
    /**
     * Holds whichever dialog was created last; every dialog's buttons dismiss through this field,
     * so opening a dialog replaces the reference to any earlier one.
     */
    private AlertDialog alertDialog;
    private NewDynamicLineChartManager newDynamicLineChartManager;
    /**
     * 0 means no device chosen; the dialog confirm buttons query only when it is above 0.
     */
    private Long ThisSelectDeviceID =0L;

    /**
     * Fixed color for each indicator name, filled in onCreate and handed to the chart manager.
     */
    private Map<String,Integer> ColorNames = new HashMap<>();
    /**
     * Subset of ColorNames for the ticked indicators, rebuilt after each toggle;
     * getServerDeviceData refuses to query while it is empty and passes it to the chart manager
     * with the rows.
     */
    private Map<String,Integer> SelectColorNames = new HashMap<>();


    private TextView Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history_data);
        this.lineChartView = findViewById(R.id.lineChartViews_history);
        this.Title = findViewById(R.id.TopTitleHistory);

        //这里获取当前时间，准备构造时间段
        Date now = new Date();
        // Calendar arithmetic rolls across month and year ends, so on the first of a month the
        // start bound becomes the last day of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        //将时间段 前一天作为默认时间
        calendar.add(Calendar.DATE, -1);


        //将时间转换为字符串
        Date yesterday = calendar.getTime();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // The pattern has no time part, so both bounds are whole days: the default period runs
        // from yesterday's date to today's.
        EDate = sdf.format(now);
        SDate = sdf.format(yesterday);

        // Keys must match the items strings exactly, because SelectColorNames copies colors by
        // those names.
        ColorNames.put("负氧离子",Color.MAGENTA);
        ColorNames.put("温度",Color.DKGRAY);
        ColorNames.put("湿度",Color.GRAY);
        ColorNames.put("甲醛",Color.LTGRAY);
        ColorNames.put("二氧化碳",Color.WHITE);
        ColorNames.put("TVOC",Color.RED);
        ColorNames.put("PM1",Color.GREEN);
        ColorNames.put("PM2.5",Color.BLUE);
        ColorNames.put("PM10",Color.YELLOW);

//将 MPLineChart 传入我们封装好的类当中
        newDynamicLineChartManager = new NewDynamicLineChartManager(lineChartView,ColorNames);
//设置Y轴数值范围
        newDynamicLineChartManager.setYAxis(50000f, 0.1f, 20);
//设置右下角Lab标签
        newDynamicLineChartManager.setDescription("请查询相关数据");
//设备如果只有一个的话 就是当前的 对吧

        if(SmallApplication.get_Devices().size()==1)
        {
            // With exactly one device its ID is taken at once and the device picker is hidden;
            // with none or several, ThisSelectDeviceID stays 0 until OnSelect_Device sets it.
            this.ThisSelectDeviceID = SmallApplication.get_Devices().get(0).getDeviceID();
            final Button SelectDevice = findViewById(R.id.Select_Device);
            SelectDevice.setVisibility(View.GONE);
        }

        // 1.6 + 0.2 + 0.1 gives about 1.9, applied only on non-pad devices; a 20 px title becomes
        // about 38 px. getTextSize returns pixels, hence COMPLEX_UNIT_PX when setting it back.
        Float zoom = 1.6f + 0.2f +0.1f;

        if(!Util.isPad(getBaseContext()))
        {
            this.Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.Title.getTextSize() * zoom);
        }
    }




    /**
     * Lets the user pick the aggregation interval; the choice is stored as SelectType and noted
     * in TypeAction, which the confirm button checks before querying again.
     */
    public void OnSelect_Type(View view) {
        final AlertDialog.Builder TypeAlertBuilder = new AlertDialog.Builder(this);
//    设置对话框标题
        TypeAlertBuilder.setTitle("请选择类型");
        // Passing TypeItems.length (4) as the checked index matches no row, so the dialog opens
        // with nothing marked even though SelectType already holds a code.
        TypeAlertBuilder.setSingleChoiceItems(TypeItems, TypeItems.length, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mapping runs as soon as a row is tapped, so SelectType keeps the new code
                // even if the dialog is then cancelled.
                if (TypeItems[which] == "分钟") {
                    SelectType = "Minute";
                } else if (TypeItems[which] == "十分钟") {
                    SelectType = "Minutes";
                } else if (TypeItems[which] == "小时") {
                    SelectType = "Hour";
                } else if (TypeItems[which] == "天") {
                    SelectType = "Day";
                }
                TypeAction.add(SelectType);
            }
        });

        TypeAlertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Requires ticked indicators, a picked interval, both dates and a device;
                // otherwise the dialog just closes and only the log line below runs.
                if (action.size() > 0 && TypeAction.size()>0 && !EDate.equals("") && !SDate.equals("") &&
                        ThisSelectDeviceID>0
                ) {
                    //这个只有在点确定的时候才会触发，所以看需求需不需要
                    Log.d(TAG, "onClick: TypeItems=================" + SelectType);
                    getServerDeviceData();
                }
                Log.d(TAG, "onClick: TypeItems=================" + SelectType);
            }
        });

        TypeAlertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = TypeAlertBuilder.create();
        alertDialog.show();
    }

    /**
     * Every toggle updates action, itemsSelect and SelectColorNames at once, so the selection
     * stands even if the dialog is cancelled rather than confirmed.
     */
    public void OnSelect_Action(View view) {

        final AlertDialog.Builder alertBuilder =  new AlertDialog.Builder(this);
//    设置对话框标题
        alertBuilder.setTitle("请选择指标");
//    添加列表
        alertBuilder.setMultiChoiceItems(items, itemsSelect,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            Toast.makeText(HistoryDataActivity.this, "选择" + items[which] , Toast.LENGTH_SHORT).show();
                            action.add(items[which]);
                            itemsSelect[which] = true;
                        } else {
                            Toast.makeText(HistoryDataActivity.this, "取消选择" + items[which], Toast.LENGTH_SHORT).show();
                            try {
                                // Removing by object drops the first matching name; for a name not
                                // in the list it returns false.
                                action.remove(items[which]);
                                itemsSelect[which] = false;
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Rebuilt from scratch rather than patched, so it always mirrors action;
                        // ticking PM1 then TVOC gives {PM1: GREEN, TVOC: RED}.
                        SelectColorNames.clear();
                        for (String name: action) {

                            SelectColorNames.put(name,ColorNames.get(name));
                        }

                    }
                });
//    添加取确定按钮
        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // This gate does not need TypeAction, so the default Minute code is sent if no
                // interval was picked.
                if (action.size() > 0 && !EDate.equals("") && !SDate.equals("") &&
                        ThisSelectDeviceID>0
                ) {
                    //这个只有在点确定的时候才会触发，所以看需求需不需要
                    getServerDeviceData();

                }
            }
        });


        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = alertBuilder.create();
        alertDialog.show();

    }


    /**
     * Timeout and retry count both report the largest int, and retry only fills in the error's
     * stack trace; because it returns without throwing, Volley takes that as leave to attempt the
     * request again.
     */
    class RetryPolicyC implements RetryPolicy {

        @Override
        public int getCurrentTimeout() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getCurrentRetryCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            error.fillInStackTrace();
        }
    }


    /**
     * Checks the indicator selection, then the dates, and only then builds and queues the request.
     * The response arrives later on the callback, so every path returns the empty list made at the
     * start, and the chart is filled from onResponse instead.
     */
    private List<DeviceData> getServerDeviceData(){
        List<DeviceData> result = new ArrayList<>();
        if (this.SelectColorNames.size() <= 0) {
            Toast.makeText(this, "请您选择响应指标查询", Toast.LENGTH_LONG).show();
            return result;
        } else {
            //日期是必选的，所以这里直接判断
            if (SDate != "" && EDate != "") {
                try {
                    String url = "https://data.example/api/History/SearchHistory";
                    //请求类别
                    Map<String, String> params = new HashMap();
                    // These four parameters go into the JSON body here and, through getHeaders,
                    // into the request headers as well.
                    params.put("Type", SelectType);
                    params.put("StartTime", SDate);
                    params.put("EndTime", EDate);
                    params.put("DeviceID", ThisSelectDeviceID.toString());

                    JSONObject jsonObject = new JSONObject(params);
                    Log.d(TAG, "getServerDeviceData: " +jsonObject.toString());

                    // Posts the object as the body and expects a JSON array back; Volley delivers
                    // both listeners on the main thread, which is why they can show toasts and
                    // touch the chart.
                    JsonArrayRequest postRequest = new JsonArrayRequest(
                            Request.Method.POST,
                            url,
                            jsonObject,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    Log.e(TAG,response.toString());

                                    new GsonBuilder()
                                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                            .create();


                                    List<DeviceData> Get_History_Device_DeviceDatas = new ArrayList<>();
                                    // Each array element becomes one DeviceData; optLong yields 0
                                    // and optDouble yields NaN for a missing numeric field, so
                                    // absent readings become 0 IDs or NaN floats.
                                    for (int index = 0; index < response.length(); index++) {
                                        JSONObject jsonObject = response.optJSONObject(index);
                                        DeviceData myDevice = new DeviceData();
                                        myDevice.setDeviceDataID(jsonObject.optLong("deviceDataID"));
                                        myDevice.setDeviceID(jsonObject.optLong("deviceID"));
                                        myDevice.setDeviceDataDateTime(jsonObject.opt("deviceDataDateTime").toString());
                                        myDevice.setHumidity(Double.valueOf(jsonObject.optDouble("humidity")).floatValue());
                                        myDevice.setTemperature(Double.valueOf(jsonObject.optDouble("temperature")).floatValue());
                                        myDevice.setAnion(Double.valueOf(jsonObject.optDouble("anion")).floatValue());
                                        myDevice.setPositiveIon(Double.valueOf(jsonObject.optDouble("positiveIon")).floatValue());
                                        myDevice.setWindDirection(Double.valueOf(jsonObject.optDouble("windDirection")).floatValue());
                                        myDevice.setWindSpeed(Double.valueOf(jsonObject.optDouble("windSpeed")).floatValue());
                                        myDevice.setRainfall(Double.valueOf(jsonObject.optDouble("rainfall")).floatValue());
                                        myDevice.setPressure(Double.valueOf(jsonObject.optDouble("pressure")).floatValue());
                                        myDevice.setUltravioletRays(Double.valueOf(jsonObject.optDouble("ultravioletRays")).floatValue());
                                        myDevice.setOxygen(Double.valueOf(jsonObject.optDouble("oxygen")).floatValue());
                                        myDevice.setPm1(Double.valueOf(jsonObject.optDouble("pm1")).floatValue());
                                        myDevice.setPm25(Double.valueOf(jsonObject.optDouble("pm25")).floatValue());
                                        myDevice.setPm10(Double.valueOf(jsonObject.optDouble("pm10")).floatValue());
                                        myDevice.setRadiation(Double.valueOf(jsonObject.optDouble("radiation")).floatValue());
                                        myDevice.setTVOC(Double.valueOf(jsonObject.optDouble("tVOC")).floatValue());
                                        myDevice.setCarbonDioxide(Double.valueOf(jsonObject.optDouble("carbonDioxide")).floatValue());
                                        Get_History_Device_DeviceDatas.add(myDevice);
                                    }

                                    // An empty array still reaches the chart code below, after the
                                    // toast reports 0 rows, so the old lines are cleared anyway.
                                    if(Get_History_Device_DeviceDatas.size()<=0)
                                    {
                                        Toast.makeText(HistoryDataActivity.this, "抱歉您的查询,共返回:" + Get_History_Device_DeviceDatas.size() + "条数据", Toast.LENGTH_LONG).show();

                                    }
                                    try {
                                        // Clearing first removes the previous query's lines so
                                        // only this result is drawn.
                                        lineChartView.clear();
                                        newDynamicLineChartManager.addEntry(Get_History_Device_DeviceDatas,SelectColorNames);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, error.getMessage(), error);
                                    Toast.makeText(HistoryDataActivity.this, "服务器异常请联系厂商:" + error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        // Volley calls this when sending; besides the JSON content headers and the
                        // token from SmallApplication, it copies every query parameter in as a
                        // header.
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> paramsHeader = new HashMap<>();
                            paramsHeader.put("Accept", "application/json");
                            paramsHeader.put("Content-Type", "application/json;charset=UTF-8");
                            paramsHeader.put("WSTHeaderToken", SmallApplication.tnToken);
                            paramsHeader.putAll(params);
                            return paramsHeader;
                        }
                    };
                    //设置一下最大的请求时间
                    postRequest.setRetryPolicy(new DefaultRetryPolicy(Integer.MAX_VALUE, 0, 1f));
                    // The request goes out with one attempt (0 retries, backoff 1) and a timeout
                    // of Integer.MAX_VALUE ms; queueing returns at once and the result reaches the
                    // listeners later.
                    VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
                } catch (Exception e) {
                    // Exceptions while building the request are only logged; the finally block
                    // then returns the empty list.
                    Log.d(TAG, "OnRegisterBtn: 报错了" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    Log.d(TAG, "OnRegisterBtn: finally=============");
                    return result;
                }
            } else {
                Toast.makeText(this, "请您选择响应时间段查询", Toast.LENGTH_LONG).show();
                return result;
            }
        }
    }

    //选择设备
    public void OnSelect_Device(View view) {

        // Labels are name-ID built in get_Devices() order, so a tapped row index maps straight
        // back to the same device in that list.
        final String[] deviceNames = new String[SmallApplication.get_Devices().size()];
        List<String> devices = new ArrayList<>();
        for (Device Mydevice:SmallApplication.get_Devices()) {
            String name = Mydevice.getDeviceName() + "-" + Mydevice.getDeviceID().toString();
            devices.add(name);
        }
        devices.toArray(deviceNames);

        final AlertDialog.Builder DeviceBuilder =  new AlertDialog.Builder(this);
//    设置对话框标题
        DeviceBuilder.setTitle("请选择要查询的设备");
        // -1 leaves no row checked when the dialog opens.
        DeviceBuilder.setSingleChoiceItems(deviceNames,-1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ID is stored on tap, so it stays even if the dialog is cancelled.
                ThisSelectDeviceID = SmallApplication.get_Devices().get(which).getDeviceID();
            }
        });
        DeviceBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Same gate as the indicator dialog: ticked indicators, both dates and a device ID
                // above 0.
                if (action.size() > 0  && !EDate.equals("") && !SDate.equals("") &&
                        ThisSelectDeviceID>0
                ) {
                    //这个只有在点确定的时候才会触发，所以看需求需不需要
                    getServerDeviceData();
                }
            }
        });


        DeviceBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = DeviceBuilder.create();
        alertDialog.show();
    }

    public void OnSelect_Date(View view) {
        Intent intent = new Intent(this, AlertSelectDate.class);
        // The picker's outcome is read back in onActivityResult, which takes the period from
        // SmallApplication.
        startActivityForResult(intent, 10010);
    }

    public void OnSelect_DataBtn(View view) {
        // Unlike the dialog confirm buttons, this path needs no device ID above 0 and no picked
        // interval; getServerDeviceData itself checks only the indicator selection and the dates.
        getServerDeviceData();

    }


    //获取上一页的传值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case 10010:
                //在这里获得返回的数据
                String StartTime= data.getStringExtra("starTime");
                String EndTime = data.getStringExtra("endTime");
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // For every request and result code, cancelled picker included, the bounds are replaced
        // with whatever SmallApplication holds rather than with the Intent extras.
        SDate = SmallApplication.HistorySelectdStarTime;
        EDate = SmallApplication.HistorySelectdEndTime;

        Log.d(TAG, "onActivityResult: " + SDate + "------------------------------------------------------" + EDate);
    }


    /**
     * Opens the main screen with the application's IsLocal flag as an extra; this activity is not
     * finished here.
     */
    public void GoHome(View view) {
        Intent intentMain = new Intent(HistoryDataActivity.this, MainSmallActivity.class);
        intentMain.putExtra("IsLocal", SmallApplication.get_IsLocal());
        startActivity(intentMain);
    }
}
