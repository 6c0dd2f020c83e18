/*
 * Robolectric tests of the app shell around the tabs activity: the side drawer and the pages it
 * opens, language switching, feedback, the tickets tab, location, connectivity, push messages,
 * back navigation, and replacing stored route data on a later launch. Each test works on the tabs
 * activity and the servers provided by ScreenTest. Several change state the app shares, such as
 * granted permissions, the active network or fields of servers.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.database.Version;
import com.calmezo.grtc.ui.activities.SplashActivity;
import com.calmezo.grtc.ui.activities.TabsActivity;
import com.calmezo.grtc.ui.activities.WebActivity;
import com.calmezo.grtc.ui.fragments.FeedbackFragment;
import com.calmezo.grtc.ui.fragments.HomeFragment;
import com.calmezo.grtc.ui.fragments.LanguagesFragment;
import com.calmezo.grtc.ui.fragments.OffersFragment;
import com.calmezo.grtc.ui.fragments.routes.RouteStopsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

public class AppShellTest extends ScreenTest {

    /** Opens the drawer and taps its row; the activity it starts. */
    private Intent drawerItem(int row) {
        tabs.getLeftMenu().open();
        frames(500);
        tap(row(tabs.findViewById(R.id.leftMenuRecyclerView), row));
        frames(500);
        return shadowOf(tabs).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the intent targets a different class, then builds the activity from
        // that same intent so its extras reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, and visible attaches its
        // window so the views are laid out.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    private static String dialogMessage() {
        // Reads the standard message view of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void drawerPagesRewardsAndSpanish() {
        // Drawer row 0 opens a web screen whose URL ends with the custom-info request in English.
        Intent fares = drawerItem(0);
        assertEquals(WebActivity.class.getName(), fares.getComponent().getClassName());
        assertTrue(fares.getStringExtra("WEB_URL").endsWith("process=12&category=CUSTOM_INFO&language=English"));
        Intent map = drawerItem(1);
        // Row 1 is the system map PDF. Opening it checks that the web view loads exactly the URL
        // carried by the intent.
        assertTrue(map.getStringExtra("WEB_URL").endsWith("/media/routes/sysmap.pdf"));
        WebActivity page = open(WebActivity.class, map);
        assertEquals("System Map", ((TextView) page.findViewById(R.id.title_TextView)).getText().toString());
        assertEquals(map.getStringExtra("WEB_URL"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // open accepts only Activity subclasses, so the screen from drawer row 2 is started as an
        // activity here.
        OffersFragment offers = open(OffersFragment.class, drawerItem(2));
        RecyclerView list = offers.findViewById(R.id.rvOffers);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Broad Street Coffee", text(row(list, 0), R.id.offerVenderTv));
        // After the refresh the spinner must show at once, clear after the reload, and leave the
        // same two offers.
        SwipeRefreshLayout refresh = offers.findViewById(R.id.swipeRefreshContainer);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());

        LanguagesFragment languages = open(LanguagesFragment.class, drawerItem(4));
        RecyclerView choices = languages.findViewById(R.id.languageRv);
        assertEquals("Spanish", text(row(choices, 1), R.id.languageNameTv));
        // Picking row 1 selects Spanish. After the pause and resume below, both the tab labels and
        // the drawer labels must be in Spanish.
        tap(row(choices, 1));
        // back from the language screen: Home resumes
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        // Tab 0's label must read Rutas, and drawer row 0 must read Tarifas y Pases.
        assertEquals("Rutas", text(((ViewGroup) tabs.findViewById(R.id.bottom_navigation)).getChildAt(0), R.id.tab_text));
        tabs.getLeftMenu().open();
        frames(500);
        assertEquals("Tarifas y Pases", text(row(tabs.findViewById(R.id.leftMenuRecyclerView), 0), R.id.drawer_item_text_view));
    }

    @Test
    public void feedbackLabelsAlertEmailAndCall() {
        FeedbackFragment feedback = open(FeedbackFragment.class, drawerItem(3));
        assertEquals("COMMENTS", ((TextView) feedback.findViewById(R.id.tvComments)).getText().toString());
        assertEquals("NAME", ((TextView) feedback.findViewById(R.id.tvName)).getText().toString());
        // Sending with no comment shows a dialog instead of starting anything.
        tap(feedback.findViewById(R.id.sendBtn));
        assertEquals("Please enter your comments.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) feedback.findViewById(R.id.etName)).setText("Ana");
        ((EditText) feedback.findViewById(R.id.etComment)).setText("More buses on Broad, please");
        // A filled form goes out through a chooser. The wrapped intent's text starts with the name
        // line and then the comments line.
        tap(feedback.findViewById(R.id.sendBtn));
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String mail = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mail.startsWith("Name: Ana\nComments: More buses on Broad, please"));

        // The call permission is granted first, so tapping the number starts an ACTION_CALL intent
        // with a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(feedback.findViewById(R.id.phoneNumber));
        Intent call = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().startsWith("tel:"));
    }

    @Test
    public void theTicketsTabAsksToInstallTheTicketsAppOrOpensIt() {
        tab(2);
        // The message is read from the dialog's private mAlert object and its mView field, which
        // here holds a TextView.
        assertEquals("Please Install The GRTC Ticketing App", ((TextView) field(field(ShadowDialog.getLatestDialog(), "mAlert"), "mView")).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Registering an activity for the grtctickets URI makes the package manager report a
        // handler. The second tap on tab 2 then starts it for a result instead of showing the
        // dialog.
        Intent tickets = new Intent(Intent.ACTION_VIEW, Uri.parse("grtctickets://path/"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.tickets";
        app.activityInfo.name = "TicketsActivity";
        shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(tickets, app);
        tab(2);
        assertEquals(Uri.parse("grtctickets://path/"), shadowOf(tabs).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void locationOffAsksForSettingsAndAFixBecomesTheCurrentLocation() {
        LocationManager manager = (LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, enableLocation must show the settings prompt. Its positive button must
        // start the location source settings for a result.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tabs.enableLocation();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tabs.getString(R.string.gps_disabled_info), dialogMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(tabs).getNextStartedActivityForResult().intent.getAction());

        // With the permission granted and GPS on, a simulated location becomes
        // GrtcApplication.currentLocation, and the nearest stop is then stop 403.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tabs.enableLocation();
        idle();
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5151);
        fix.setLongitude(-77.4049);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        idle();
        assertEquals(37.5151, GrtcApplication.currentLocation.latitude, 1e-9);
        assertEquals(403, BusStop.getNearByStops().get(0).getStopId());
    }

    @Test
    public void losingConnectivityShowsTheNoInternetDialogUntilItComesBack() {
        ConnectivityManager manager = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A disconnected Wi-Fi entry makes the active network offline. The connectivity broadcast
        // then has to bring up the no-internet dialog.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This Action Requires Internet Connectivity. Please Check Your Connection.", dialogMessage());

        // Restoring the saved online entry and broadcasting again must dismiss that same dialog.
        shadowOf(manager).setActiveNetworkInfo(online);
        tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pushRegistersTheTokenAndAMessageNotifies() {
        // Two seconds of main-looper time let startup queue the registration service.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // onHandleIntent is called directly so registration runs now. The server must then receive
        // a process=6 request carrying a registrationId.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().get().onHandleIntent(registration);
        waitFor(() -> servers.pings.stream().anyMatch(p -> p.contains("broadcastMessage?process=6") && p.contains("registrationId=")));

        Intent message = new Intent();
        message.putExtra("from", "0");
        message.putExtra("message", "Route 1 is detoured today");
        // A message with from and message extras must post exactly one notification with that
        // text, and its tap intent must open TabsActivity.
        Robolectric.buildService(GCMPushReceiverService.class, message).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Route 1 is detoured today", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(TabsActivity.class.getName(), opens.getComponent().getClassName());
        // Opening TabsActivity with the message passed as msg must not finish it.
        TabsActivity opened = Robolectric.buildActivity(TabsActivity.class, new Intent(opens).putExtra("msg", "Route 1 is detoured today")).setup().get();
        assertFalse(opened.isFinishing());

        // A token refresh must start the registration service again.
        Robolectric.buildService(GCMTokenRefreshListenerService.class, new Intent()).create().startCommand(0, 1);
        assertEquals(GCMRegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenPopsTheTabThenGoesHome() {
        // Back first closes an open drawer.
        tabs.getLeftMenu().open();
        frames(500);
        tabs.onBackPressed();
        frames(500);
        assertFalse(((DrawerLayout) tabs.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.START));

        tab(0);
        tap(row(find(R.id.routeRv), 0));
        assertTrue(top() instanceof RouteStopsFragment);
        // With a route's stops shown on tab 0, one back returns to the route list and a second
        // back lands on Home.
        tabs.onBackPressed();
        idle();
        assertTrue(find(R.id.routeRv) != null && !(top() instanceof RouteStopsFragment));
        tabs.onBackPressed();
        idle();
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void aLaterLaunchWithANewDataVersionReplacesTheDataAndKeepsFavourites() {
        // Route 2 and stop 203 are marked as favourites, and route 2's row id is kept so the check
        // below can show that the rows were rebuilt while the favourites carried over.
        BusRoute.getRoute("2").addToFavorite(true);
        BusStop.searchStops("203").get(0).addToFavorite(true);
        Long before = BusRoute.getRoute("2").getId();
        // The server now reports data version 32 while 31 is stored.
        servers.version = "32";
        // an error page, then a reply with a bad line, change nothing, and the next start asks again
        for (String reply : List.of("<html>Service unavailable</html>",
                "0,101,Broad & Hamilton,37.55,-77.52,0,1,Eastbound\r\nbroken#####RouteId,Name,Color,Directions\r\n1,Broad Street,#1565C0,Eastbound")) {
            // Each bad reply goes through a full start and must leave version 31 and the six
            // routes untouched.
            servers.dataReply = reply;
            AppStartTest.start();
            assertEquals("31", Version.getVersion().get(0).getVersionId());
            assertEquals(6, BusRoute.getRoutes().size());
        }
        // Null lets the server send its normal data again.
        servers.dataReply = null;

        AppStartTest.start();
        assertEquals("32", Version.getVersion().get(0).getVersionId());
        // A new id for route 2 shows its row was recreated rather than updated in place.
        assertNotEquals(before, BusRoute.getRoute("2").getId());
        assertEquals(6, BusRoute.getRoutes().size());
        assertEquals("2", BusRoute.getFavoriteRoutes().get(0).getRouteId());
        assertEquals(203, BusStop.getFavoriteStops().get(0).getStopId());
        assertEquals(25, BusStop.getNearByStops().size());
    }
}
