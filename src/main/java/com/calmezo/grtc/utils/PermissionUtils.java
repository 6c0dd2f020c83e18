/*
 * Requests a set of runtime permissions through a BaseActivity and reports one Boolean per
 * permission to a callback. A static request builds a one-off instance, records which permissions
 * the activity reports as not granted, and either answers at once or passes the instance to the
 * activity's requestPermissions. The instance also lets the caller check rationale and
 * earlier-asked state for the same permissions.
 */
package com.calmezo.grtc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calmezo.grtc.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * userInteraction defaults to true; declinedPermissions lists only the permissions not granted
     * when request ran.
     */
    private boolean userInteraction = true;
    private List<String> declinedPermissions = new ArrayList<>();
    private BaseActivity fragmentActivity;
    private String message;

    private String[] permissions;
    private PermissionsCallback permissionsCallback;

    private PermissionUtils() {

    }

    /**
     * Same as the full request, with no message.
     */
    public static void request(BaseActivity fragmentActivity, boolean userInteraction, PermissionsCallback permissionsCallback, String... permissions) {
        request(fragmentActivity, null, userInteraction, permissionsCallback, permissions);
    }

    public static void request(BaseActivity fragmentActivity, PermissionsCallback permissionsCallback, String... permissions) {
        request(fragmentActivity, null, true, permissionsCallback, permissions);
    }

    /**
     * Answers synchronously when everything is already granted; otherwise the activity receives
     * the instance and its declined list.
     */
    public static void request(BaseActivity fragmentActivity, Integer messageResId, boolean userInteraction, PermissionsCallback permissionsCallback, String... permissions) {
        PermissionUtils instance = new PermissionUtils();
        instance.fragmentActivity = fragmentActivity;
        instance.permissions = permissions;
        instance.permissionsCallback = permissionsCallback;
        // A null messageResId leaves message null.
        if (messageResId != null) {
            instance.message = fragmentActivity.getString(messageResId);
        }
        instance.userInteraction = userInteraction;
        // A permission named twice and not granted is added to the declined list twice.
        for (String permission : permissions) {
            if (!fragmentActivity.checkPermission(permission)) {
                instance.declinedPermissions.add(permission);
            }
        }
        if (instance.declinedPermissions.size() == 0) {
            instance.callResult();
        } else {
            fragmentActivity.requestPermissions(instance);
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isUserInteraction() {
        return userInteraction;
    }

    public List<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * Rechecks every requested permission, not just the declined ones, so booleans[i] matches
     * permissions[i]; requesting CAMERA and ACCESS_FINE_LOCATION with only the camera granted
     * yields [true, false].
     */
    public void callResult() {
        Boolean[] booleans = new Boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            booleans[i] = fragmentActivity.checkPermission(permissions[i]);
        }
        permissionsCallback.onResult(booleans);
    }

    /**
     * True when the platform says a rationale should be shown for any requested permission; the
     * loop stops at the first such one.
     */
    public boolean shouldShowRequestPermissionRationale() {
        boolean result = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, permission)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True when AppSettings reports any requested permission as asked before; the loop stops at
     * the first hit.
     */
    public boolean isPermissionAsked() {
        boolean result = false;
        for (String permission : permissions) {
            if (AppSettings.isPermissionAsked(permission)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Static check that needs no instance and compares directly with PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public interface PermissionsCallback {
        void onResult(Boolean... booleans);
    }
}
