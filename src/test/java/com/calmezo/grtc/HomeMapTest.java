/*
 * Drives the home tab's map through its controls: the route panel, the routes, stops and buses
 * layer buttons, reset, zoom-dependent stop and offer markers, the bus and offer panels, stop
 * details, my location and the drawer. Each test gets the map from homeMap(), taps panel rows and
 * buttons, then waits on the GoogleMap's private markers and polylines lists, telling marker kinds
 * apart by icon resource. Bus markers are mapped back to vehicle ids through the home fragment's
 * cluster renderer, so a test can follow one vehicle across polls.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.ui.activities.StopDetailActivity;
import com.calmezo.grtc.ui.fragments.home.TopDialogFragment;
import com.calmezo.grtc.utils.AppSettings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class HomeMapTest extends ScreenTest {

    private RecyclerView panel() {
        return (RecyclerView) home().getView().findViewById(R.id.routesRv);
    }

    private List<Marker> markers(GoogleMap map, int icon) {
        // The map keeps its markers in a private list named markers; filtering by iconOf picks one
        // kind, such as stop dots, buses drawn with bg_teal_muted, stop pins or offer markers.
        return ((List<Marker>) field(map, "markers")).stream().filter(m -> iconOf(m) == icon).collect(Collectors.toList());
    }

    private List<Polyline> lines(GoogleMap map) {
        return field(map, "polylines");
    }

    @Test
    public void thePanelListsEveryRouteAndTheSelectionComesBackAfterARestart() {
        GoogleMap map = homeMap();
        assertEquals(6, panel().getAdapter().getItemCount());
        assertEquals("Broad Street", text(row(panel(), 0), R.id.routeNameTv));
        // Rows 0 and 1 select routes 1 and 2 and the buses button turns that layer on; two
        // polylines appear and the selection is saved in AppSettings.
        tap(row(panel(), 0));
        tap(row(panel(), 1));
        tap(home().getView().findViewById(R.id.bottomPanelBuses));
        waitFor(() -> lines(map).size() == 2);
        assertEquals(Set.of("1", "2"), AppSettings.selectedRoutesSet());

        GrtcApplication.getSelectedRoutes().clear(); // what a new process would not remember
        // start() runs the launcher again, so the home map must rebuild the selection from
        // AppSettings: both lines, row 1's checked box and the four buses of routes 1 and 2.
        tabs = AppStartTest.start();
        GoogleMap restarted = homeMap();
        waitFor(() -> lines(restarted).size() == 2);
        assertEquals(R.drawable.ic_checkbox_checked, shadowOf(((ImageView) row(panel(), 1).findViewById(R.id.checkbox)).getDrawable()).getCreatedFromResId());
        assertTrue(AppSettings.isRoutesSelected() && AppSettings.isBusesSelected());
        waitFor(() -> buses(restarted).keySet().equals(Set.of("5101", "5102", "5201", "5202")));
    }

    @Test
    public void upToFiveRoutesAreDrawnInTheirColourWithStopsAndBuses() {
        GoogleMap map = homeMap();
        // Rows 0 to 4 reach the five-route limit; with stops and buses on, five lines, seven buses
        // and at least 40 stop dots are drawn.
        for (int i = 0; i < 5; i++) {
            tap(row(panel(), i));
        }
        tap(home().getView().findViewById(R.id.bottomPanelStops));
        tap(home().getView().findViewById(R.id.bottomPanelBuses));
        waitFor(() -> lines(map).size() == 5);
        assertTrue(lines(map).stream().anyMatch(l -> l.getColor() == Color.parseColor("#C62828")));
        waitFor(() -> buses(map).size() == 7);
        assertTrue(markers(map, R.drawable.ic_bus_stop_dot).size() >= 40);

        // A sixth route is refused with a dialog and no line is added.
        tap(row(panel(), 5));
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Maximum 5 routes allowed", ((android.widget.TextView) limit.findViewById(android.R.id.message)).getText().toString());
        limit.dismiss();
        assertEquals(5, lines(map).size());

        // Tapping a selected row deselects it: its line is removed at once, and once buses are
        // redrawn only those of the other routes are left.
        tap(row(panel(), 0));
        assertEquals(4, lines(map).size());
        assertFalse(AppSettings.selectedRoutesSet().contains("1"));
        Set<String> left = Set.of("5201", "5202", "5301", "5302", "5501");
        waitFor(() -> buses(map).keySet().equals(left));
        // Switching to tab 1 and back, then idling 15 seconds, must not bring route 1's buses
        // back.
        tab(1);
        tab(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> buses(map).keySet().equals(left));
    }

    @Test
    public void theLayerButtonsShowAndHideLayersAndResetClearsThem() {
        GoogleMap map = homeMap();
        tap(row(panel(), 2));
        waitFor(() -> lines(map).size() == 1);
        tap(home().getView().findViewById(R.id.bottomPanelStops));
        // Route 3 on row 2 gives 12 stop dots and buses 5301 and 5302.
        waitFor(() -> markers(map, R.drawable.ic_bus_stop_dot).size() == 12);
        tap(home().getView().findViewById(R.id.bottomPanelBuses));
        waitFor(() -> buses(map).keySet().equals(Set.of("5301", "5302")));

        // The routes and stops buttons toggle: a second tap hides the layer at once, and a further
        // tap on routes draws the line again.
        tap(home().getView().findViewById(R.id.bottomPanelRoutes));
        assertEquals(0, lines(map).size());
        tap(home().getView().findViewById(R.id.bottomPanelStops));
        assertEquals(0, markers(map, R.drawable.ic_bus_stop_dot).size());
        tap(home().getView().findViewById(R.id.bottomPanelRoutes));
        waitFor(() -> lines(map).size() == 1);

        // Reset clears the lines and bus markers, empties the saved selection and turns every
        // layer flag off.
        tap(home().getView().findViewById(R.id.bottomPanelReset));
        assertEquals(0, lines(map).size());
        assertEquals(0, markers(map, R.drawable.bg_teal_muted).size());
        assertTrue(AppSettings.selectedRoutesSet().isEmpty());
        assertFalse(AppSettings.isRoutesSelected() || AppSettings.isStopsSelected() || AppSettings.isBusesSelected());
    }

    @Test
    public void zoomedInTheStopsInViewAndTheNearbyOffersAppear() {
        GoogleMap map = homeMap();
        // At zoom 16 no stop pins appear, while at 17.5 the stop in view and at least two offer
        // markers are drawn, so the threshold lies between these zooms.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.535, -77.42), 16));
        idle();
        assertEquals(0, markers(map, R.drawable.ic_bus_stop).size());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.535, -77.42), 17.5f));
        waitFor(() -> markers(map, R.drawable.ic_bus_stop).size() == 1 && markers(map, R.drawable.ic_reward).size() >= 2);
        assertEquals(new LatLng(37.535, -77.42), markers(map, R.drawable.ic_bus_stop).get(0).getPosition());
    }

    @Test
    public void busesMoveWhileHomeIsShownAndStopWhenAnotherTabIsChosen() {
        GoogleMap map = homeMap();
        // Buses first, then route 1, so buses 5101 and 5102 appear.
        tap(home().getView().findViewById(R.id.bottomPanelBuses));
        tap(row(panel(), 0));
        waitFor(() -> buses(map).keySet().equals(Set.of("5101", "5102")));
        LatLng before = buses(map).get("5101");
        // After advancing the servers by 120 and idling 15 seconds, no marker still tied to 5101
        // may sit at the old position; markers the renderer has dropped are left out by vehicleOf.
        servers.advance(120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> buses(map).size() == 2 && markers(map, R.drawable.bg_teal_muted).stream()
                .filter(m -> "5101".equals(vehicleOf(m))).noneMatch(m -> m.getPosition().equals(before)));

        // Leaving the home tab must stop the fragment's busTracking, read from its private
        // isTrackingStarted flag.
        tab(1);
        assertFalse(field(field(home(), "busTracking"), "isTrackingStarted"));
    }

    @Test
    public void aRouteStopDotOpensTheStopsDetails() {
        GoogleMap map = homeMap();
        tap(home().getView().findViewById(R.id.bottomPanelStops));
        tap(row(panel(), 3));
        waitFor(() -> markers(map, R.drawable.ic_bus_stop_dot).size() == 10);
        // The dot at this position is stop 402; tapping it starts StopDetailActivity with the stop
        // as a serializable extra.
        Marker dot = markers(map, R.drawable.ic_bus_stop_dot).stream().filter(m -> m.getPosition().equals(new LatLng(37.525, -77.415))).findFirst().get();
        tapMarker(map, () -> dot);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(402, ((BusStop) intent.getSerializableExtra("stop")).getStopId());

        // Built from that intent, the details screen loads the stop's arrivals; the wait ends when
        // the refresh spinner stops and the list holds more than one row.
        org.robolectric.android.controller.ActivityController<StopDetailActivity> details = org.robolectric.Robolectric.buildActivity(StopDetailActivity.class, intent).setup();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = details.get().findViewById(R.id.swipeRefreshContainer);
        RecyclerView list = details.get().findViewById(R.id.stopDetailRv);
        waitFor(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() > 1);
    }

    @Test
    public void busAndOfferMarkersOpenTheirPanel() {
        GoogleMap map = homeMap();
        tap(home().getView().findViewById(R.id.bottomPanelBuses));
        tap(row(panel(), 2));
        waitFor(() -> buses(map).keySet().equals(Set.of("5301", "5302")));
        idle();
        // Tapping a bus marker opens a TopDialogFragment whose fields fill in later, hence the
        // wait for the BUS# 530 prefix; the arrival field holds whole minutes or DUE.
        tapMarker(map, () -> markers(map, R.drawable.bg_teal_muted).get(0));
        idle();
        assertTrue(top() instanceof TopDialogFragment);
        waitFor(() -> text(top().getView(), R.id.busNoTv).startsWith("BUS# 530"));
        String first = text(top().getView(), R.id.busNoTv);
        assertEquals("3", text(top().getView(), R.id.routeNoTv));
        assertTrue(text(top().getView(), R.id.estArrivalTimeTv).matches("\\d+|DUE"));

        idle();
        // Tapping another bus switches the panel, and after 10 more simulated seconds it must
        // still show that bus rather than the first.
        tapMarker(map, () -> markers(map, R.drawable.bg_teal_muted).stream().filter(m -> vehicleOf(m) != null && !("BUS# " + vehicleOf(m)).equals(first)).findFirst().get());
        waitFor(() -> !text(top().getView(), R.id.busNoTv).equals(first));
        String shown = text(top().getView(), R.id.busNoTv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idle();
        assertEquals(shown, text(top().getView(), R.id.busNoTv));

        // Zooming to the offer's position brings out its marker, and tapping it opens the panel
        // titled Offer.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.5505, -77.441), 17.5f));
        waitFor(() -> !markers(map, R.drawable.ic_reward).isEmpty());
        tapMarker(map, () -> markers(map, R.drawable.ic_reward).stream().filter(m -> m.getPosition().equals(new LatLng(37.5505, -77.441))).findFirst().get());
        waitFor(() -> text(top().getView(), R.id.titleTv).equals("Offer"));
        assertEquals("Broad Street Coffee", text(top().getView(), R.id.offerHeadingTv));
    }

    /** The bus a marker shows, or null for a marker the renderer has replaced since. */
    private String vehicleOf(Marker marker) {
        // The manager and renderer are read fresh on each call, so lookups follow whichever home
        // fragment is current, as after a restart.
        com.google.maps.android.clustering.ClusterManager<?> manager = field(home(), "clusterManager");
        com.google.maps.android.clustering.view.ClusterRenderer<?> renderer = field(manager, "renderer");
        Object item = renderer.getClusterItem(marker);
        return item == null ? null : ((com.calmezo.grtc.models.Vehicle) ((com.calmezo.grtc.models.BusStopClusterItem) item).getData()).getId();
    }

    /** Where each bus shown is; a bus drawn twice by overlapping polls counts once. */
    private Map<String, LatLng> buses(GoogleMap map) {
        Map<String, LatLng> buses = new java.util.HashMap<>();
        for (Marker marker : markers(map, R.drawable.bg_teal_muted)) {
            // Markers without an item are skipped; put overwrites, so a vehicle drawn twice keeps
            // the last marker's position.
            if (vehicleOf(marker) != null) {
                buses.put(vehicleOf(marker), marker.getPosition());
            }
        }
        return buses;
    }

    @Test
    public void myLocationCentresOnTheFixAndTheDrawerButtonOpensTheMenu() {
        GoogleMap map = homeMap();
        // Permission is granted and a GPS last-known fix set before the location button is tapped;
        // that fix becomes both the user marker and the camera target.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5700);
        fix.setLongitude(-77.4400);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        tap(home().getView().findViewById(R.id.currentLocationBtn));
        waitFor(() -> !markers(map, R.drawable.ic_user_location).isEmpty());
        assertEquals(new LatLng(37.57, -77.44), markers(map, R.drawable.ic_user_location).get(0).getPosition());
        assertEquals(new LatLng(37.57, -77.44), map.getCameraPosition().target);

        tap(home().getView().findViewById(R.id.leftMenuDrawerBtn));
        frames(500);
        DrawerLayout drawer = tabs.findViewById(R.id.drawerLayout);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
    }
}
