package com.calmezo.grtc;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

/**
 * Gets this install's GCM token and reports it to TabsActivity with a local "RegistrationSuccess"
 * broadcast carrying the "token" extra, or "RegistrationError" when there is none.
 */
public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent result;
        try {
            String token = InstanceID.getInstance(getApplicationContext()).getToken(getString(R.string.gcm_sender_id), "GCM");
            result = new Intent("RegistrationSuccess");
            result.putExtra("token", token);
        } catch (Exception e) {
            result = new Intent("RegistrationError");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
