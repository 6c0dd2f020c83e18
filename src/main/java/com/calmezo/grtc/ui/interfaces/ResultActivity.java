package com.calmezo.grtc.ui.interfaces;

import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Starts an activity and hands its result to the given listener instead of onActivityResult's
 * callers.
 */
public interface ResultActivity {
    void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener listener);
}
