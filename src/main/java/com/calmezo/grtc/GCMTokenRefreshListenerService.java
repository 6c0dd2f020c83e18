package com.calmezo.grtc;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 *
 * @descr Service class to get refreshed token
 */
public class GCMTokenRefreshListenerService extends InstanceIDListenerService{

    /**
     * This can fire at any time after install, so registration must tolerate being repeated.
     */
    @Override
    public void onTokenRefresh() {
        // The token changed, so run the registration service again
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
