/*
 * Holds one app-wide Volley queue. Its HTTP stack calls rewriteUrl on every request just before it
 * is sent.
 */
package com.zenvovia.netmsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.zenvovia.SmallApplication;

/**
 * 全局唯一的 Volley 请求队列。
 * 设置 ServerInfo.Api (http://HOST:PORT) 时，每个请求的协议和主机都换成它。
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // The preference is read per request, so a change to ServerInfo.Api applies to the
                // next request without rebuilding the queue. An empty value leaves the URL
                // unchanged.
                SharedPreferences pref = SmallApplication.getContext().getSharedPreferences("ServerInfo", Context.MODE_PRIVATE);
                String api = pref.getString("ServerInfo.Api", "");
                if (api.isEmpty()) {
                    return originalUrl;
                }
                Uri server = Uri.parse(api);
                return Uri.parse(originalUrl).buildUpon().scheme(server.getScheme())
                        .encodedAuthority(server.getEncodedAuthority()).build().toString();
            }
        }));
    }

    /**
     * Synchronized so that concurrent first calls create one queue; the application context keeps
     * the queue from holding an Activity.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
