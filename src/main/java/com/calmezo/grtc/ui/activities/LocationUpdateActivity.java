/*
 * Extends BaseActivity to track the device location. onCreate builds a GoogleApiClient and
 * connects it. Once connected, startLocationUpdates fetches the last fused location and registers
 * this activity for GPS updates with LocationManager. Each fix is stored in mCurrentLocation and
 * passed to the optional LocationChange callback that subclasses set. onDestroy disconnects the
 * client and unregisters the GPS listener.
 */
package com.calmezo.grtc.ui.activities;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.calmezo.grtc.events.LocationChangedEvent;
import com.calmezo.grtc.utils.PermissionUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import de.greenrobot.event.EventBus;

public class LocationUpdateActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = LocationUpdateActivity.class.getSimpleName();
    // The desired interval for location updates. Inexact. Updates may be more or less frequent.
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Derived as 10000 / 2 = 5000 ms.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private LocationManager manager;

    protected GoogleApiClient mGoogleApiClient;
    protected Boolean mRequestingLocationUpdates;
    protected LocationRequest mLocationRequest;
    /**
     * Set through setLocationChanged; while null, fixes only update mCurrentLocation.
     */
    protected LocationChange locationChange;
    protected Location mCurrentLocation;

    /**
     * Null until the first fix arrives from either the last-known lookup or GPS.
     */
    public Location getCurrentLocation(){
        return mCurrentLocation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildGoogleApiClient();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Subclasses may register this listener with their own manager, so ask the service itself.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * connect() is asynchronous; onConnected or onConnectionFailed follows later on this same
     * instance.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    protected void startLocationUpdates() {

        final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);

        // Without fine-location permission nothing is requested here. The caller must obtain the
        // permission beforehand, for example through BaseActivity.requestPermissions.
        if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            client.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location == null) {
                                return;
                            }
                            mCurrentLocation = location;

                            // Only this last-known fix is posted on EventBus; later GPS fixes in
                            // onLocationChanged are not.
                            EventBus.getDefault().post(new LocationChangedEvent(location));
                            if (locationChange != null) {
                                locationChange.onLocationChange(location);
                            }
                        }
                    });

            manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                // GPS updates come at most every 3000 ms and only after a move of 100 m, and are
                // delivered to onLocationChanged.
                manager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 3000, 100, this);
            }
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");

        startLocationUpdates();
    }

    /**
     * Stores the fix and notifies the callback without posting a LocationChangedEvent.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        if (locationChange != null) {
            locationChange.onLocationChange(location);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        Log.i(TAG, "Connection suspended");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection is only logged, so startLocationUpdates is never reached.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    protected void setLocationChanged(LocationChange locationChange) {
        this.locationChange = locationChange;
    }

    protected interface LocationChange {
        void onLocationChange(Location location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
