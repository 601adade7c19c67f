/*
 * Collects password, login name, phone and name from the form and adds the device ID taken from
 * the launching intent. It posts them as JSON to a registration endpoint through the shared Volley
 * request queue. The server's code field decides which toast appears, and OnGoLogin moves to the
 * login screen.
 */
package com.zenvovia.smallactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenvovia.R;
import com.zenvovia.netmsg.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *   注册中控屏账户
 */

public class RegisterActivity  extends AppCompatActivity{
    private final String TAG = getClass().getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        LoginPasswordTest = findViewById(R.id.LoginPassword);
        UserLoginNameTest = findViewById(R.id.UserLoginName);
        UserPhoneTest = findViewById(R.id.UserPhone);
        UserNameTest = findViewById(R.id.UserName);
        Intent intent = getIntent();
        if (intent!=null){
            // TempDeviceID takes whatever the DeviceID extra holds; getStringExtra gives null when
            // that extra is absent.
            TempDeviceID = intent.getStringExtra("DeviceID");
            Log.d(TAG, "onCreate: 我收到扫码来的信息设备ID为："+TempDeviceID);
        }
    }

    private EditText LoginPasswordTest;
    private EditText UserLoginNameTest;
    private EditText UserPhoneTest;
    private EditText UserNameTest;
    /**
     * Sent as the DeviceID field of the registration body.
     */
    private String TempDeviceID = "70026";


    /**
     * Builds the request from the field texts as they are at the time of the tap. The request runs
     * asynchronously, so network and HTTP failures reach the error listener, not the catch below.
     * The catch sees only failures while the request is built or queued.
     */
    public void OnRegisterBtn(View view){
        try {
            final Map<String, String> params = new HashMap<>();
            params.put("UserLoginPassword", LoginPasswordTest.getText().toString());
            params.put("UserLoginName", UserLoginNameTest.getText().toString());
            params.put("UserPhone", UserPhoneTest.getText().toString());
            params.put("UserName", UserNameTest.getText().toString());
            params.put("DeviceID", TempDeviceID);
            JSONObject jsonObject = new JSONObject(params);

            // Only the field names are logged, never the password
            Log.e(TAG, "getdata: " + jsonObject.names());
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://register.example/api/ApiRegister/Register",
                    jsonObject,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Volley delivers responses on the main thread, so toasts can be shown
                            // directly here and in the error listener.
                            int LoginCode = response.optInt("code");
                            String LoginMsg = response.optString("msg");
                            // Code 0 means success, and any other code shows the server's msg.
                            // optInt yields 0 when code is missing, so such a response also counts
                            // as success.
                            if (LoginCode!=0){
                                Toast.makeText(RegisterActivity.this,LoginMsg, Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(RegisterActivity.this,"注册成功请使用账户,密码登录", Toast.LENGTH_LONG).show();
                            }
                            Log.d(TAG, "response -> " + response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.getMessage(), error);
                            Toast.makeText(RegisterActivity.this, "服务器异常请联系厂商:" + error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            )
            {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json;charset=UTF-8");
                    return headers;
                }
            };

            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            Log.d(TAG, "OnRegisterBtn: 报错了"+e.getMessage());
            e.printStackTrace();
        }finally {
            Log.d(TAG, "OnRegisterBtn: finally=============");
        }



    }

    public void OnGoLogin(View view){
        Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
        startActivity(intent);
        // Finishing after the login screen starts keeps registration off the back stack.
        this.finish();
    }
}
