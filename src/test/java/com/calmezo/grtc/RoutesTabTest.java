/*
 * Drives the Routes tab as a user would, through the ScreenTest helpers: it opens the tab, filters
 * and taps route rows, expands stop rows, and reads back what the app produced. That output
 * includes rows, map objects and started intents. Each test starts from the activity that the
 * ScreenTest @Before launches, and waitFor polls until asynchronous replies such as predictions,
 * alerts and bus positions have landed. Favourites written by a tap are checked through the
 * BusRoute and BusStop lookups. The find-bus test replaces tabs with a new TabsActivity built from
 * the recorded intent, so later find and top calls read that activity.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.ui.activities.WebActivity;
import com.calmezo.grtc.ui.fragments.alerts.AlertsFragment;
import com.calmezo.grtc.ui.fragments.home.TopDialogFragment;
import com.calmezo.grtc.ui.fragments.routes.RouteStopsFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;

public class RoutesTabTest extends ScreenTest {

    /** Opens the Routes tab and taps the route in the given row. */
    private void openRoute(int row) {
        // Index 0 of the bottom bar is Routes; tap idles afterwards, so the list is filled before
        // row lays it out.
        tab(0);
        tap(row(find(R.id.routeRv), row));
    }

    /**
     * Reads the drawable resource an ImageView was set from, through its Robolectric shadow, so it
     * can be compared with R.drawable ids such as btn_alerts_notification.
     */
    private int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void routesListAndSearch() {
        tab(0);
        RecyclerView list = find(R.id.routeRv);
        // Six routes are listed before any search text; idle after each setText lets the filter
        // finish before the adapter is counted again.
        assertEquals(6, list.getAdapter().getItemCount());
        ((EditText) find(R.id.etSearch)).setText("Main");
        idle();
        // "Main" leaves exactly one row, Main Street.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Main Street", text(row(list, 0), R.id.routeNameTv));
        ((EditText) find(R.id.etSearch)).setText("zzz");
        idle();
        // With nothing matching zzz, the empty-list message is shown.
        assertEquals(View.VISIBLE, find(R.id.noRouteFoundTv).getVisibility());
    }

    @Test
    public void routeDirectionsListStopsAndTheStarSavesAFavourite() {
        // Row 2 is the route whose id is "3", as the favourite check below reads it back; opening
        // it puts RouteStopsFragment on top.
        openRoute(2);
        assertTrue(top() instanceof RouteStopsFragment);
        RecyclerView stops = find(R.id.stopRv);
        assertEquals(6, stops.getAdapter().getItemCount());
        // The first stop row shows its number, its name and a distance with two decimals.
        assertEquals("STOP# 301", text(row(stops, 0), R.id.stopNumberTv));
        assertEquals("Chamberlayne & Azalea", text(row(stops, 0), R.id.stopNameTv));
        assertEquals("3.41", text(row(stops, 0), R.id.stopDistanceTv));
        ViewPager pager = find(R.id.viewPager);
        // Page 1 of the direction pager is titled Northbound.
        assertEquals("Northbound", pager.getAdapter().getPageTitle(1));

        tap(find(R.id.favRouteBtn));
        // The star writes the favourite flag to the database, and BusRoute.getRoute reads it back.
        assertTrue(BusRoute.getRoute("3").isFavorite());
        // Back returns to the routes screen; the second child of its pager holds the favourites
        // list, where the starred route shows as North South.
        tabs.onBackPressed();
        idle();
        RecyclerView favourites = ((ViewGroup) ((ViewPager) find(R.id.viewPager)).getChildAt(1)).findViewById(R.id.routeRv);
        assertEquals("North South", text(row(favourites, 0), R.id.routeNameTv));
    }

    @Test
    public void tappingAStopShowsItsPredictionsAlertsAndPingsAnalytics() {
        openRoute(0);
        RecyclerView stops = find(R.id.stopRv);
        tap(row(stops, 2));
        // Tapping a row expands it and asks for predictions; waitFor polls until at least one
        // prediction view has been added to the row.
        waitFor(() -> ((ViewGroup) row(stops, 2).findViewById(R.id.stopPredictionView)).getChildCount() > 0);
        View stop = row(stops, 2);
        View prediction = ((ViewGroup) stop.findViewById(R.id.stopPredictionView)).getChildAt(0);
        assertEquals("1", text(prediction, R.id.routeNoTv));
        // Arrival text is either a number of minutes or DUE.
        assertTrue(text(prediction, R.id.estArrivalTimeTv).matches("\\d+|DUE"));
        // The alerts icon turns to the notification drawable once alerts for this stop have
        // arrived.
        waitFor(() -> imageOf(row(stops, 2).findViewById(R.id.alertsBtn)) == R.drawable.btn_alerts_notification);
        // A ping must record a getpredictions request for stop 103, the stop in row 2 that is
        // starred below.
        waitFor(() -> servers.pings.stream().anyMatch(p -> p.contains("requestFor=getpredictions") && p.contains("requestLevelId=103")));

        // A second tap collapses the row and hides its detail view.
        tap(row(stops, 2));
        assertEquals(View.GONE, row(stops, 2).findViewById(R.id.stopDetailView).getVisibility());
        tap(row(stops, 2).findViewById(R.id.favoriteStopBtn));
        // The row's star saves stop 103 as the first favourite stop.
        assertTrue(BusStop.getFavoriteStops().get(0).getStopId() == 103);
    }

    @Test
    public void theRouteAlertButtonOpensTheRoutesAlerts() {
        openRoute(0);
        // Waits for the parent fragment's view to exist before alertButton dereferences it, and
        // for the route's alert icon to show its notification state.
        waitFor(() -> top().getParentFragment().getView() != null && imageOf(alertButton()) == R.drawable.btn_alerts_notification);
        tap(alertButton());
        // The assertion accepts AlertsFragment either as the top screen or as its parent.
        assertTrue(top().getParentFragment() instanceof AlertsFragment || top() instanceof AlertsFragment);
    }

    private View alertButton() {
        // The first child of the action bar's right layout, in the parent fragment's view, is
        // taken as the alert button.
        return ((ViewGroup) top().getParentFragment().getView().findViewById(R.id.actionBarRightLayout)).getChildAt(0);
    }

    @Test
    public void scheduleOpensTheRoutesSchedulePage() {
        openRoute(1);
        RecyclerView stops = find(R.id.stopRv);
        tap(row(stops, 0));
        // The schedule button sits in the detail view, so the test waits until the tap has made
        // that view visible.
        waitFor(() -> row(stops, 0).findViewById(R.id.stopDetailView).getVisibility() == View.VISIBLE);
        tap(row(stops, 0).findViewById(R.id.scheduleBtn));
        // Robolectric records the intent instead of launching it. The test checks the target
        // class, a URL ending with the PDF for route 2 (row 1), and the heading extra.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("WEB_URL").endsWith("/media/routes/2.pdf"));
        assertEquals("Schedule", intent.getStringExtra("HEADING"));
    }

    @Test
    public void findBusOpensHomeOnTheStopWithTheRouteAndItsBuses() {
        openRoute(0);
        RecyclerView stops = find(R.id.stopRv);
        tap(row(stops, 3));
        // The tracker button stays disabled until the row's data has loaded.
        waitFor(() -> row(stops, 3).findViewById(R.id.busTrackerBtn).isEnabled());
        tap(row(stops, 3).findViewById(R.id.busTrackerBtn));
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        // The recorded intent starts a fresh TabsActivity, and tabs is reassigned so later find
        // and top calls look at it.
        tabs = org.robolectric.Robolectric.buildActivity(com.calmezo.grtc.ui.activities.TabsActivity.class, intent).setup().visible().get();
        idle();
        assertTrue(top() instanceof TopDialogFragment);
        // More than one row means the stop's own row, row 0 named Broad & Belvidere, plus at least
        // one more.
        waitFor(() -> ((RecyclerView) find(R.id.stopDetailRv)).getAdapter().getItemCount() > 1);
        assertEquals("Broad & Belvidere", text(row(find(R.id.stopDetailRv), 0), R.id.stopNameTv));

        // Reaches the map through the same fragment path that home() uses, reading its private
        // mGoogleMap field.
        GoogleMap map = field(tabs.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0), "mGoogleMap");
        // One polyline is drawn, for the tracked route.
        waitFor(() -> ((List<?>) field(map, "polylines")).size() == 1);
        List<Marker> markers = field(map, "markers");
        // route 1's two buses (overlapping polls may draw a bus twice for a moment)
        waitFor(() -> markers.stream().filter(m -> iconOf(m) == R.drawable.bg_teal_muted).count() >= 2);
        // Ten stop-dot markers are expected along the route.
        waitFor(() -> markers.stream().filter(m -> ((BitmapDescriptor) field(m, "icon")).resourceId == R.drawable.ic_bus_stop_dot).count() == 10);
        // The camera targets latitude 37.55, within 1e-6.
        assertEquals(37.55, map.getCameraPosition().target.latitude, 1e-6);
    }
}
