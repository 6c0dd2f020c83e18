/*
 * Hosts the app's bottom tab bar, swapping one TabFragment per tab into the R.id.fragment
 * container, and also handles location, push-token registration and alert badges. onCreate builds
 * the tabs; initTabs ends by selecting tab 0 through selectTab. It then asks about GPS and
 * location permission and, once Google Play services is available, starts the registration service
 * two seconds later. A local broadcast receiver, registered only between onResume and onPause,
 * takes the resulting token and submits it on a worker thread. selectTab is the one place that
 * changes the shown tab, and location fixes are stored in GrtcApplication.currentLocation and
 * posted on the EventBus as LocationChangedEvent.
 */
package com.calmezo.grtc.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calmezo.grtc.GCMRegistrationIntentService;
import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.events.HomeVisibilityChanged;
import com.calmezo.grtc.events.LocationChangedEvent;
import com.calmezo.grtc.events.NetworkConnectivityChanged;
import com.calmezo.grtc.models.Tab;
import com.calmezo.grtc.models.TabViewHolder;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.fragments.HomeFragment;
import com.calmezo.grtc.ui.fragments.TabFragment;
import com.calmezo.grtc.ui.fragments.TicketsFragment;
import com.calmezo.grtc.ui.fragments.alerts.AlertsFragment;
import com.calmezo.grtc.ui.fragments.routes.RoutesFragment;
import com.calmezo.grtc.ui.fragments.stops.StopsFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.AnimationUtils;
import com.calmezo.grtc.utils.AppDialog;
import com.calmezo.grtc.utils.PermissionUtils;
import com.calmezo.grtc.utils.SubmitToAnalyticsServer;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;
import com.calmezo.grtc.widgets.LeftDrawerMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TabsActivity extends LocationUpdateActivity implements LocationListener {

    /**
     * Index into both tabs and tabViewHolders of the shown tab; starts at 0 (home), written only
     * by selectTab and read by onBackPressed. It never becomes 3, because the tickets tab returns
     * before the assignment.
     */
    private int selectedTab = 0;

    /**
     * One holder per entry of tabs, filled by initTabs in the same order, so a holder's position
     * matches its Tab (get(4) is the alerts tab).
     */
    private List<TabViewHolder> tabViewHolders = new ArrayList<>();

    private LeftDrawerMenu leftDrawerMenu;

    /**
     * Order matters: selectTab and updateAlerts use fixed positions, with 0 as home, 3 as tickets
     * and 4 as alerts.
     */
    private Tab tabs[] = {
            new Tab("Home", R.drawable.ic_home, R.drawable.ic_home, HomeFragment.class, "home"),
            new Tab(TranslationUtils.LanguageLabels.kRoutes.toString(), R.drawable.btn_routes, R.drawable.btn_routes_selected, RoutesFragment.class, "Routes"),
            new Tab(TranslationUtils.LanguageLabels.kStops.toString(), R.drawable.btn_bus_stops, R.drawable.btn_bus_stops_selected, StopsFragment.class, "Bus Stops"),
            new Tab(TranslationUtils.LanguageLabels.kTickets.toString(), R.drawable.btn_tickets, R.drawable.btn_tickets_selected, TicketsFragment.class, "Tickets"),
            new Tab(TranslationUtils.LanguageLabels.kAlerts.toString(), R.drawable.btn_alerts, R.drawable.btn_alerts_selected, AlertsFragment.class, "Alerts")};
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Set by the first accepted GPS fix in onLocationChanged so later fixes are ignored and the
     * listener is removed only once.
     */
    private boolean locationLoaded = false;


    /**
     * Token from the latest RegistrationSuccess broadcast, read by sendRegistrationToServer on a
     * pool thread.
     */
    private String regId = "";
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        // Paired with the unregister in onDestroy, so onEventMainThread receives
        // NetworkConnectivityChanged for the whole activity lifetime.
        EventBus.getDefault().register(this);


        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Must run before onResume, which relabels the holders created here.
        initTabs();
        leftDrawerMenu = new LeftDrawerMenu(this);

        RouteService.getLanguages(this);

        // Either offers the GPS settings screen or, when GPS is on, requests fine-location
        // permission and starts location updates.
        enableLocation();
        System.out.println("enter ---- 0");
        // The same receiver handles both registration actions; broadcasts sent while the activity
        // is paused are not received because it is unregistered in onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("RegistrationSuccess")) {

                    regId = intent.getStringExtra("token");
                    // A null or empty token is skipped; a non-empty one is submitted in
                    // doInBackground so the submit does not run on the main thread.
                    if (regId != null && regId.length() > 0) {
                        AsyncTask<Void, Void, Void> sendRegistrationToServerTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {

                                sendRegistrationToServer();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {

                            }

                        };

                        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of
                        // queuing it behind them on the default serial executor.
                        sendRegistrationToServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else if (intent.getAction().equals("RegistrationError")) {
                    // nothing to do on registration error
                }
            }
        };

        // Check status of Google play service in device
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Without usable Play services the registration service is never started; for recoverable
        // errors Play services also posts a system notification.
        if (ConnectionResult.SUCCESS != resultCode) {
            // Play services is not installed or not usable
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                // Show error notification to install Play services
                Toast.makeText(getApplicationContext(), "Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
                GooglePlayServicesUtil.showErrorNotification(resultCode, getApplicationContext());

            } else {

                Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();


            }
        } else {

            Intent intent = new Intent(this, GCMRegistrationIntentService.class);

            // The service start is delayed by 2000 ms through a Handler on the main thread rather
            // than started immediately.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startService(intent);
                }
            }, 2000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        System.out.println("I am here ... findbus 4  onResume");
        super.onResume();


        // Relabels every tab on each resume from the application's label map, keyed by the tab's
        // textCode, so a language change made elsewhere shows up; the holder count equals
        // tabs.length, so tabs[i] stays in range.
        for (int i = 0; i < tabViewHolders.size(); i++) {
            Tab t = tabs[i];
            TabViewHolder tab = tabViewHolders.get(i);

            tab.textView.setText(GrtcApplication.getLanguageLabels().get(t.textCode));
        }


        Log.w("TabsActivity", "onResume");
        // One receiver, two filters; the single unregisterReceiver in onPause removes it for both
        // actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationError"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("TabsActivity", "onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }


    private void sendRegistrationToServer() {
        System.out.println("this.regId:::::::: " + regId);
        new SubmitToAnalyticsServer().submitRegistrationId(regId);

    }


    /**
     * Builds one tab view and one TabFragment per Tab. The home view (index 0) is inflated but
     * never added to the bar, so its click listener cannot fire and home is reached only through
     * selectTab(0) from here and from onBackPressed.
     */
    private void initTabs() {

        System.out.println("I am here ... findbus 4  initTabs");
        System.out.println("All Routes.....TabsActivity....initTabs.... ");

        LinearLayout tabBar = findViewById(R.id.bottom_navigation);

        Utils.log("TabBar Height", tabBar.getLayoutParams().height + "");

        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            Tab t = tabs[i];
            LinearLayout tab = (LinearLayout) inflater.inflate(R.layout.view_tab, tabBar, false);
            tab.setTag(i);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Width 0 plus weight makes the bar share its space by weight; each added tab gets
            // 1/tabs.length, which is 0.2 for the five tabs.
            linearParams.weight = 1.f / (float) tabs.length;

            if (i != 0)
                tabBar.addView(tab, linearParams);


            System.out.println("I am here ... findbus 4 ...onCreate " + getIntent().getExtras());
            // Fragment...
            TabFragment fragment = new TabFragment();
            // Only the home fragment receives the launching intent's extras, which may carry a
            // "route" (BusRoute) and a "stop" (BusStop).
            if (i == 0) {
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    BusRoute route = (BusRoute) b.get("route");
                    BusStop stop = (BusStop) b.get("stop");
                    System.out.println("I am here ... findbus 5 ...onCreate route " + (route == null ? null : route.getRouteId()));
                    System.out.println("I am here ... findbus 5 ...onCreate stop " + stop);
                    fragment.setArguments(b);
                }
            }


            // Each tab gets a plain TabFragment that is told which fragment class belongs to the
            // tab.
            fragment.setClazz(t.clazz);

            TabViewHolder tabViewHolder = new TabViewHolder(fragment, tab);
            tabViewHolder.iconView.setImageResource(t.icon);
            tabViewHolder.textView.setText(t.text);
            // index is a final copy of i so each listener selects its own tab.
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabViewHolders.add(tabViewHolder);
        }
        //Select Default tab
        selectTab(selectedTab);
    }

    /**
     * Indexes above 4 are ignored, and index 3 opens the ticket app without changing the
     * selection. Home expands the bar to 56sdp and refreshes alerts, while any other tab collapses
     * it. The chosen fragment is added if not yet attached and then shown. When another tab is
     * chosen, the home fragment is only hidden, so its state survives; every other unselected
     * fragment is removed and is added again when its tab is next chosen. Each change is committed
     * as its own transaction.
     */
    private void selectTab(int index) {

        if (index > 4)
            return;

        // Ticket Tab should act like a simple button on press of which
        // it should launch the ticket application
        if (index == 3) {
            onClickTicketTab();
            return;
        }


        if (index == 0) {
            EventBus.getDefault().post(new HomeVisibilityChanged(true));
            getAlerts();
            AnimationUtils.expand(findViewById(R.id.bottom_navigation), Utils.getDimension(R.dimen._56sdp));
        } else {
            EventBus.getDefault().post(new HomeVisibilityChanged(false));
            AnimationUtils.collapse(findViewById(R.id.bottom_navigation));
        }

        for (int i = 0; i < tabViewHolders.size(); i++) {
            TabViewHolder tabViewHolder = tabViewHolders.get(i);
            if (i == index) {
                tabViewHolder.textView.setTextColor(getColorRes(R.color.purple_link));
                // The selected tab gets its highlighted icon; the else branch restores the plain
                // icon, which also clears the alerts badge set by updateAlerts.
                tabViewHolder.iconView.setImageResource(tabs[i].selected);

                if (!tabViewHolder.fragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment, tabViewHolder.fragment).commit();
                }
                getSupportFragmentManager().beginTransaction().show(tabViewHolder.fragment).commit();

            } else {
                tabViewHolder.textView.setTextColor(getColorRes(R.color.grey_dark));
                if (i < tabs.length) {
                    tabViewHolder.iconView.setImageResource(tabs[i].icon);
                }
                if (i == 0) {
                    getSupportFragmentManager().beginTransaction().hide(tabViewHolder.fragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().remove(tabViewHolder.fragment).commit();
                }
            }
        }
        if (index > 4)
            selectedTab = 4;
        else
            selectedTab = index;
    }

    /**
     * Puts the notification icon on the alerts tab (index 4) when an alert is stored; this method
     * never switches it back, since that happens in selectTab.
     */
    public void updateAlerts() {
        if (Alert.isAlertExists()) {
            TabViewHolder tabViewHolder = tabViewHolders.get(4);
            tabViewHolder.iconView.setImageResource(R.drawable.btn_alerts_notification);
        }
    }

    public LeftDrawerMenu getLeftMenu() {
        return leftDrawerMenu;
    }

    private void getAlerts() {
        // Fetches alerts for the first route id with two empty string arguments; on success it
        // re-checks stored alerts through updateAlerts, and errors are ignored.
        RouteService.getAlerts(getActivity(), Utils.getFirstRouteId(), "", "", new Callback<Alert>() {

            @Override
            public void call(Alert obj) {
                updateAlerts();
            }

            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name; it shows or
     * dismisses the shared no-internet dialog.
     */
    public void onEventMainThread(NetworkConnectivityChanged event) {
        if (event.isConnected()) {
            AppDialog.INSTANCE.dismiss();
        } else {
            AppDialog.INSTANCE.showNoInternet(getActivity());
        }
    }


    /**
     * Order of handling: hide the keyboard, close an open drawer, otherwise pop the current tab's
     * child back stack, otherwise return to home, and only from home send the app to the
     * background.
     */
    @Override
    public void onBackPressed() {
        // Hide keyboard system-wide
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            Utils.hideSoftKeyboard(getActivity().getCurrentFocus());
        }

        // Close the left-menu.
        if (this.leftDrawerMenu != null && this.leftDrawerMenu.isOpen()) {
            this.leftDrawerMenu.close();
        } else {
            int backstack = 0;
            // backstack stays 0 when the selected fragment isn't attached, so the press falls
            // through to tab switching instead of touching its child manager.
            if (tabViewHolders != null && tabViewHolders.get(selectedTab).fragment != null && tabViewHolders.get(selectedTab).fragment.isAdded()) {
                backstack = tabViewHolders.get(selectedTab).fragment.getChildFragmentManager().getBackStackEntryCount();

            }
            if (backstack > 0) {
                tabViewHolders.get(selectedTab).fragment.getChildFragmentManager().popBackStack();
            } else {
                if (selectedTab > 0) {
                    selectTab(0);
                } else {
                    System.out.println("exit: super.onbackpressed");
                    // Launching the home screen leaves this activity in its task, whereas
                    // super.onBackPressed would finish it.
                    Intent launchHome = new Intent(Intent.ACTION_MAIN);
                    launchHome.addCategory(Intent.CATEGORY_HOME);
                    launchHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchHome);
                }
            }
        }
    }

    /**
     * With GPS off, the dialog's positive button opens the location settings screen using
     * ENABLE_GPS_REQUEST_CODE from the superclass, and "no thanks" only closes it. With GPS on,
     * fine-location permission is requested, and location starts only if that single result is
     * true.
     */
    public void enableLocation() {
        if (!Utils.isGPSEnabled(getActivity())) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.gps_disabled_title)
                    .setMessage(R.string.gps_disabled_info)
                    .setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent enableGPSIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(enableGPSIntent, ENABLE_GPS_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(R.string.no_thanks, null)
                    .create();
            dialog.show();
        } else {
            PermissionUtils.request(getActivity(), R.string.no_location_permission, false, new PermissionUtils.PermissionsCallback() {
                @Override
                public void onResult(Boolean... results) {
                    if (results[0]) {
                        startLocationRequest();
                    }
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void startLocationRequest() {
        // Does nothing without fine-location permission, so it is safe to call again from
        // onConnected.
        if(PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    // The fused client can report no cached location; then nothing is stored or
                    // posted and the GPS updates below supply the fix.
                    if (location == null) {
                        return;
                    }
                    GrtcApplication.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    EventBus.getDefault().post(new LocationChangedEvent(location));
                }
            });

            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 20, this);
        }
    }

    /**
     * Overrides the superclass's onConnected to start the location request.
     */
    @Override
    public void onConnected(Bundle bundle) {
        startLocationRequest();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first non-null fix is used: it is stored and posted like the fused one, and
        // then this listener is removed so GPS updates stop.
        if (location != null && !locationLoaded) {
            log("GPS Location " + location.toString());
            locationLoaded = true;
            GrtcApplication.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            EventBus.getDefault().post(new LocationChangedEvent(location));
            if (locationManager != null)
                locationManager.removeUpdates(this);
        }
    }

    /**
     * Opens an external app through a custom-scheme view intent. queryIntentActivities first
     * checks that some activity can handle it, because starting an unhandled intent throws
     * ActivityNotFoundException. When no app matches, a dialog asks the user to install it.
     */
    private void onClickTicketTab() {

        Intent grtcTickets = new Intent(Intent.ACTION_VIEW, Uri.parse("grtctickets://path/"));

        List list = getPackageManager().queryIntentActivities(grtcTickets, PackageManager.GET_ACTIVITIES);

        if (list.size() > 0) {
            startActivityForResult(grtcTickets, 502);
        } else {
            // Ticket app not installed: ask the user to install it
            Log.d("Home","can't open uri, navigate user to store to download the app");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            FontTextView title = new FontTextView(this);
            title.setText("Alert");
            title.setPadding((int) getDimen(R.dimen.padding_normal), (int) getDimen(R.dimen.padding_normal), (int) getDimen(R.dimen.padding_normal), (int) getDimen(R.dimen.padding_normal));
            title.setGravity(Gravity.CENTER);
            title.setTextColor(getColorRes(R.color.grey_dark));
            title.setTypeface("roboto_medium");
            title.setTextSize(R.dimen.textsize_title);
            builder.setCustomTitle(title);

            FontTextView message = new FontTextView(this);
            message.setText("Please Install The GRTC Ticketing App");
            message.setPadding((int) getDimen(R.dimen.padding_normal), 0, (int) getDimen(R.dimen.padding_normal), 0);
            message.setGravity(Gravity.CENTER);
            message.setTextColor(getColorRes(R.color.grey_dark));
            message.setTextSize(R.dimen.textsize_small_medium);
            message.setTypeface("roboto_regular");
            builder.setView(message);

            final AlertDialog dialog = builder.create();
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Not cancelable, so back press and taps outside do not close it; only the OK button,
            // which dismisses the dialog after its empty handler, does.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    // collapses the tab bar
    public void collapseTabs() {
        AnimationUtils.collapse(findViewById(R.id.bottom_navigation));
    }

    // expands the tab bar
    public void expandTabs() {
        // Uses the same 56sdp target height as selectTab does for home, so both paths leave the
        // bar the same size.
        AnimationUtils.expand(findViewById(R.id.bottom_navigation), Utils.getDimension(R.dimen._56sdp));
    }
}
