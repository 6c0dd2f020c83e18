/*
 * Base activity giving subclasses helpers for toasts, snackbars, error dialogs, the soft keyboard,
 * colours and dimensions, plus a runtime-permission flow. The permission flow keeps one
 * PermissionUtils request. Depending on that request, it either asks the system, shows a dialog
 * leading to the app's settings page, or reports back at once. Each of these routes ends in
 * callResult(), reached from a dialog button or cancel, from onRequestPermissionsResult, or from
 * onActivityResult when the settings screen closes. Any other activity result goes to the single
 * listener stored by the three-argument startActivityForResult.
 */
package com.calmezo.grtc.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calmezo.grtc.R;
import com.calmezo.grtc.ui.interfaces.ResultActivity;
import com.calmezo.grtc.utils.AppSettings;
import com.calmezo.grtc.utils.PermissionUtils;
import com.calmezo.grtc.utils.StringUtils;
import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity implements ResultActivity {

    /**
     * Protected so subclasses can use it as a request code; this class itself does not read it.
     */
    protected static final int ENABLE_GPS_REQUEST_CODE = 1254;
    private final static int PERMISSION_REQUEST_CODE = 1658;
    private final static int SETTINGS_REQUEST_CODE = 2264;
    /**
     * The pending permission request. Each requestPermissions(PermissionUtils) call replaces it,
     * and the result callbacks consult it.
     */
    private PermissionUtils permissionsRequest;
    /**
     * Holds only one listener, so a later startActivityForResult call with a listener replaces the
     * earlier one.
     */
    private PreferenceManager.OnActivityResultListener onActivityResultListener;
    /**
     * Fallback flag for isDestroyed on platform versions below 17.
     */
    private boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Lets code on any thread show a toast by posting the call to the UI thread.
     */
    public final void showToastOnMainThread(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(message);
            }

        });
    }

    /**
     * Null or empty messages are skipped, so no blank toast appears.
     */
    public final void showToast(final String message) {
        if (StringUtils.isNotEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Anchors the snackbar on the window's content root.
     */
    public final void showSnack(final String message) {
        showSnack(findViewById(android.R.id.content), message);
    }

    public final void showSnack(View view, final String message) {
        if (StringUtils.isNotEmpty(message)) {
            Snackbar snackbar = Snackbar
                    .make(view, message, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    public final void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showError(int resId) {
        showError(getString(resId));
    }

    public void showError(Throwable throwable) {
        if (throwable != null) {
            showError(throwable.getMessage());
        }
    }

    public void showMessage(String msg) {
        showError(msg, Snackbar.LENGTH_LONG);
    }

    public void showError(String msg) {
        showError(msg, Snackbar.LENGTH_LONG);
    }

    public void showError(int resId, int length) {
        showError(getString(resId), length);
    }

    /**
     * Unlike showSnack, this does not filter the message; length takes Snackbar's LENGTH_* values.
     */
    public void showError(String msg, int length) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, length);
        snackbar.show();
    }

    public void showErrorDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("Error!")
                .setMessage(msg)
                .setPositiveButton("Ok", null)
                .setNegativeButton("Cancel", null)
                .show();
    }

    protected void log(String msg) {
        Log.d("ABCD", msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app settings screen yields no usable result code, so the stored
        // request is simply told to report its outcome.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            if (permissionsRequest != null) {
                permissionsRequest.callResult();
            }
        } else {
            if (onActivityResultListener != null) {
                onActivityResultListener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
        startActivityForResult(intent, requestCode);
    }

    public int getColorRes(int resId) {
        return ContextCompat.getColor(this, resId);
    }

    public float getDimen(int resId) {
        return getResources().getDimension(resId);
    }

    protected void hideKeyboard() {
        hideKeyboard(getCurrentFocus());

    }

    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public boolean checkPermission(String permission) {
        return permission != null &&
                ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Marks every declined permission as asked in AppSettings, then requests them all under
     * PERMISSION_REQUEST_CODE; the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        if (permissionsRequest == null) {
            return;
        }
        for (String permission : permissionsRequest.getDeclinedPermissions()) {
            AppSettings.setPermissionAsked(permission);
        }
        ActivityCompat.requestPermissions(this,
                permissionsRequest.getDeclinedPermissions().toArray(new String[permissionsRequest.getDeclinedPermissions().size()]),
                PERMISSION_REQUEST_CODE
        );
    }

    /**
     * Chooses the route. If a rationale should be shown, the system dialog is used. If the
     * permission was asked before, a settings dialog appears when a message exists; with no
     * message, settings opens directly for user-driven requests, and otherwise the result is
     * reported at once. Never-asked permissions go straight to the system dialog.
     */
    public void requestPermissions(final PermissionUtils permissionsRequest) {
        this.permissionsRequest = permissionsRequest;
        // Dismissing the dialog without a button still reports the result, so the caller is never
        // left waiting.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                permissionsRequest.callResult();
            }
        };
        if (permissionsRequest.shouldShowRequestPermissionRationale()) {
            requestPermissions();
        } else if (permissionsRequest.isPermissionAsked()) {
            if (!StringUtils.isEmpty(permissionsRequest.getMessage())) {
                new android.app.AlertDialog.Builder(this)
                        .setTitle("Permissions Required")
                        .setMessage(permissionsRequest.getMessage())
                        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startSettingsActivity();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                permissionsRequest.callResult();
                            }
                        })
                        .setOnCancelListener(cancelListener)
                        .show();
            } else if (permissionsRequest.isUserInteraction()) {
                startSettingsActivity();
            } else {
                permissionsRequest.callResult();
            }
        } else {
            requestPermissions();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With no stored request, control deliberately falls through to the default branch and the
        // superclass handles it.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (permissionsRequest != null) {
                    permissionsRequest.callResult();
                    return;
                }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startSettingsActivity() {
        // Opens this app's own details page in system settings, identified by a "package:" URI.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    @Override
    public boolean isDestroyed() {
        // From API 17 the platform tracks destruction; older versions rely on the flag set in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= 17) {
            return super.isDestroyed();
        }
        return isDestroyed;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the flag is already true during teardown.
        isDestroyed = true;
        super.onDestroy();
    }

    public BaseActivity getActivity() {
        return this;
    }
}
