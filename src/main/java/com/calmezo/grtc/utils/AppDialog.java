package com.calmezo.grtc.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.calmezo.grtc.GrtcApplication;

/**
 * The app's one shared dialog: the no-internet notice, or a message with an OK button. A new
 * dialog replaces the one showing.
 */
public enum AppDialog {
    INSTANCE;

    private AlertDialog dialog;

    public void showNoInternet(Activity activity) {
        showDialog(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kError.name()), activity,
                GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoInternetAlertMessage.name()));
    }

    public void showDialog(String title, Activity activity, String message) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
