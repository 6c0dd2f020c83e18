/*
 * Drives the Stops tab and the stop screens it leads to. It covers nearby sorting from a simulated
 * GPS fix, text search, expanding a stop row for predictions, alerts and favourites, the find-bus
 * map with moving buses, and a home-map stop marker that opens StopDetailActivity. Steps go
 * through the ScreenTest helpers, and waitFor polls while replies and map updates arrive. Map
 * state is read from private fields of GoogleMap and Marker, such as markers, polylines and
 * infoWindow. Activities the app starts are built by the test from the recorded intent.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.calmezo.grtc.ui.activities.StopDetailActivity;
import com.calmezo.grtc.ui.fragments.alerts.AlertsFragment;
import com.calmezo.grtc.ui.fragments.stops.StopDetailsFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

public class StopsTabTest extends ScreenTest {

    /** Opens the Stops tab and narrows the list to the stops matching the text. */
    private RecyclerView search(String text) {
        // The tab is opened first so find looks in the Stops screen; idle lets the filter apply
        // before the list is returned.
        tab(1);
        ((EditText) find(R.id.etSearch)).setText(text);
        idle();
        return find(R.id.stopRv);
    }

    private int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nearbyIsSortedFromTheLocationFixAndSearchFilters() {
        // The fix is sent only after location is granted, GPS is enabled and enableLocation has
        // run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tabs.enableLocation();
        idle();
        // The fix is at 37.5449, -77.4351, stamped with the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5449);
        fix.setLongitude(-77.4351);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        idle();

        tab(1);
        RecyclerView nearby = find(R.id.stopRv);
        // The nearest stop comes first: stop 401, at 0.01.
        assertEquals("STOP# 401", text(row(nearby, 0), R.id.stopNumberTv));
        assertEquals("0.01", text(row(nearby, 0), R.id.stopDistanceTv));
        RecyclerView found = search("Hull");
        // "Hull" matches two stops.
        assertEquals(2, found.getAdapter().getItemCount());
    }

    @Test
    public void aStopRowShowsPredictionsAlertsAndItsStarFillsFavorites() {
        // Searching by the number 103 leaves that stop in row 0.
        RecyclerView stops = search("103");
        tap(row(stops, 0));
        waitFor(() -> ((ViewGroup) row(stops, 0).findViewById(R.id.stopPredictionView)).getChildCount() > 0);
        View prediction = ((ViewGroup) row(stops, 0).findViewById(R.id.stopPredictionView)).getChildAt(0);
        // The stop's first prediction is for Broad Street.
        assertEquals("Broad Street", text(prediction, R.id.routeNameTv));
        waitFor(() -> imageOf(row(stops, 0).findViewById(R.id.alertsBtn)) == R.drawable.btn_alerts_notification);

        tap(row(stops, 0));
        assertEquals(View.GONE, row(stops, 0).findViewById(R.id.stopDetailView).getVisibility());
        tap(row(stops, 0).findViewById(R.id.favoriteStopBtn));
        // The favourites list sits in the pager's second child; waitFor lets it reload to the one
        // starred stop.
        RecyclerView favourites = ((ViewGroup) ((ViewPager) find(R.id.viewPager)).getChildAt(1)).findViewById(R.id.stopRv);
        waitFor(() -> favourites.getAdapter().getItemCount() == 1);
        assertEquals("STOP# 103", text(row(favourites, 0), R.id.stopNumberTv));
    }

    @Test
    public void findBusShowsTheStopTheLinesAndTheMovingBuses() {
        RecyclerView stops = search("Broad & Belvidere");
        tap(row(stops, 0));
        // The tracker button enables once the row's data loads, and tapping it puts
        // StopDetailsFragment on top.
        waitFor(() -> row(stops, 0).findViewById(R.id.busTrackerBtn).isEnabled());
        tap(row(stops, 0).findViewById(R.id.busTrackerBtn));
        assertTrue(top() instanceof StopDetailsFragment);
        GoogleMap map = field(top(), "mGoogleMap");
        List<Marker> markers = field(map, "markers");
        // Expects two polylines and at least two teal bus markers, plus exactly one pressed-stop
        // marker for the chosen stop.
        waitFor(() -> ((List<Polyline>) field(map, "polylines")).size() == 2
                && markers.stream().filter(m -> iconOf(m) == R.drawable.bg_teal_muted).count() >= 2);
        assertEquals(1, markers.stream().filter(m -> iconOf(m) == R.drawable.ic_bus_stop_pressed).count());
        Marker bus = markers.stream().filter(m -> iconOf(m) == R.drawable.bg_teal_muted).findFirst().get();
        LatLng before = bus.getPosition();

        // Advances the servers by 120 and idles the main looper for 30 seconds. The test then
        // waits until this bus marker has left its earlier position.
        servers.advance(120);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> !bus.getPosition().equals(before));
        // Tapping the bus shows its info window, with the marker title as the bus number and one
        // of the two route names.
        tapMarker(map, () -> bus);
        View window = field(bus, "infoWindow");
        assertEquals("BUS# " + bus.getTitle(), text(window, R.id.busNoTv));
        assertTrue(List.of("Broad Street", "North South").contains(text(window, R.id.routeNameTv)));
    }

    @Test
    public void theAlertsButtonOpensTheStopsAlerts() {
        // Robinson's first stop has an alert; its icon opens an AlertsFragment whose texts include
        // "Stop moved".
        RecyclerView stops = search("Robinson");
        tap(row(stops, 0));
        waitFor(() -> imageOf(row(stops, 0).findViewById(R.id.alertsBtn)) == R.drawable.btn_alerts_notification);
        tap(row(stops, 0).findViewById(R.id.alertsBtn));
        waitFor(() -> top().getParentFragment() instanceof AlertsFragment);
        idle();
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.contains("Stop moved"));
    }

    @Test
    public void aStopMarkerOnHomeOpensTheStopsArrivalsAndAlerts() {
        GoogleMap map = homeMap();
        // After zooming to 17 around 37.55, -77.47, the test waits for plain stop markers on the
        // home map.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.55, -77.47), 17));
        List<Marker> markers = field(map, "markers");
        waitFor(() -> markers.stream().anyMatch(m -> iconOf(m) == R.drawable.ic_bus_stop));
        tapMarker(map, () -> markers.stream().filter(m -> iconOf(m) == R.drawable.ic_bus_stop).findFirst().get());
        // The marker tap starts StopDetailActivity, which is built from the recorded intent.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        StopDetailActivity detail = Robolectric.buildActivity(StopDetailActivity.class, intent).setup().visible().get();
        RecyclerView list = detail.findViewById(R.id.stopDetailRv);
        SwipeRefreshLayout refresh = detail.findViewById(R.id.swipeRefreshContainer);
        // Waits for refreshing to end and at least four rows. Row 0 is the stop name, row 1 an
        // arrival, and the last two rows are alerts.
        waitFor(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() >= 4);
        assertEquals("Broad & Boulevard", text(row(list, 0), R.id.stopNameTv));
        assertTrue(text(row(list, 1), R.id.estArrivalTimeTv).matches("\\d+|DUE"));
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals("Broad Street detour", text(row(list, last - 1), R.id.tvAlertHeading));
        assertEquals("Holiday schedule", text(row(list, last), R.id.tvAlertHeading));

        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() == last + 1);
        // The close button finishes the activity.
        tap(detail.findViewById(R.id.closeBtn));
        assertTrue(detail.isFinishing());
    }
}
