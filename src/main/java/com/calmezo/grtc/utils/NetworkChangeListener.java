package com.calmezo.grtc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives CONNECTIVITY_ACTION and reports whether the device is now online.
 */
public abstract class NetworkChangeListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onConnected(Utils.isNetworkAvailable(context, false, true));
    }

    public void onConnected(boolean isConnected) {

    }
}
