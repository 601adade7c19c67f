/*
 * Broadcast receiver that narrows incoming intents to the system connectivity-change action by
 * comparing the intent's action string with that constant.
 */
package com.zenvovia.smallactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetStatusReceiver  extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {


        }
    }
}
