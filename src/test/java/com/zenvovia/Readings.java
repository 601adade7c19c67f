/*
 * Registers a receiver for the app's com.servicecallback.content broadcasts and returns the list
 * it appends each message extra to.
 */
package com.zenvovia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the readings broadcast to the app, in order. A receiver of the test's own
 * collects them on the main looper (Wait.until runs it), so no test walks the list of sent
 * broadcasts while a service's thread adds to it.
 */
public final class Readings {
    private Readings() {
    }

    /** Register before the services start, so that the receiver list is not changed while they send. */
    public static List<String> collect(Context app) {
        List<String> messages = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra adds null, which callers have to allow for.
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("com.servicecallback.content"), Context.RECEIVER_NOT_EXPORTED);
        // The returned list is the one the receiver keeps filling, so it grows as readings arrive.
        return messages;
    }
}
