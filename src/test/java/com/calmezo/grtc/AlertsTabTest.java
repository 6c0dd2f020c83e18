/*
 * Robolectric tests of the alerts tab, driven through ScreenTest helpers such as tab, find, row,
 * text, tap, waitFor and idle, against the data served through servers. They cover the bulletin
 * marker on the tab icon, the system status list and the route alert details it opens, and the
 * alert list's content, sort, search and pull-to-refresh. They also cover a route search when
 * there are no bulletins, and opening a route's alerts from the Home list.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.calmezo.grtc.ui.fragments.alerts.AlertDetailsFragment;
import com.calmezo.grtc.ui.fragments.alerts.SystemStatusFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AlertsTabTest extends ScreenTest {

    /**
     * Collects each adapter position's heading in order, so a whole list can be checked in one
     * equality assertion.
     */
    private static List<String> headings(RecyclerView list) {
        List<String> headings = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            headings.add(text(row(list, i), R.id.tvAlertHeading));
        }
        return headings;
    }

    /**
     * The title lives in the parent fragment's action bar, not in the top screen's own view, hence
     * the lookup through getParentFragment.
     */
    private String title() {
        return ((TextView) top().getParentFragment().getView().findViewById(R.id.actionBarTitleTv)).getText().toString();
    }

    @Test
    public void theAlertsTabShowsTheNotificationIconWhenBulletinsExist() {
        // The fourth child of the bottom navigation is the alerts tab. waitFor gives the bulletin
        // load time to finish before the icon is identified by the resource it was created from.
        ImageView icon = ((ViewGroup) tabs.findViewById(R.id.bottom_navigation)).getChildAt(3).findViewById(R.id.tab_icon);
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.btn_alerts_notification);
    }

    @Test
    public void systemStatusListsTheRoutesWithBulletinsAndOpensTheirAlerts() {
        tab(3);
        assertTrue(top() instanceof SystemStatusFragment);
        RecyclerView routes = find(R.id.routeRv);
        // Three rows are expected: a system row whose route number reads SYS, then Broad Street,
        // then Main Street.
        waitFor(() -> routes.getAdapter().getItemCount() == 3);
        assertEquals("SYS", text(row(routes, 0), R.id.routeNoTv));
        assertEquals("Broad Street", text(row(routes, 1), R.id.routeNameTv));
        assertEquals("Main Street", text(row(routes, 2), R.id.routeNameTv));
        tap(row(routes, 2));
        assertTrue(top() instanceof AlertDetailsFragment);
        // Row 2, Main Street, opens details listing just its two bulletins, and the title shows
        // the count as "Alerts ( 2 )".
        waitFor(() -> headings(find(R.id.rvAlerts)).equals(List.of("Stop moved", "Holiday schedule")));
        assertEquals("Alerts ( 2 )", title());
    }

    @Test
    public void alertsAreListedSearchedSortedAndRefreshed() {
        tab(3);
        ((ViewPager) find(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the pager holds the full alert list; idle lets the page change settle before
        // the list is read.
        idle();
        RecyclerView list = find(R.id.rvAlerts);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Broad Street detour", "Shelter repair", "Holiday schedule"), headings(list));
        assertEquals(R.drawable.ic_alert, shadowOf(((ImageView) row(list, 0).findViewById(R.id.ivAlertIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("20261212 07:45", text(row(list, 1), R.id.tvAlertDateTime));
        assertEquals("All routes run a Sunday schedule on holidays.", text(row(list, 2), R.id.tvAlertDetails));

        // The first view in the bar's right container is tapped as the sort button, and one tap
        // must reverse the listed order.
        tap(((ViewGroup) top().getParentFragment().getView().findViewById(R.id.actionBarRightLayout)).getChildAt(0));
        assertEquals(List.of("Holiday schedule", "Shelter repair", "Broad Street detour"), headings(list));
        assertEquals("LOW", text(find(R.id.prtView1).getRootView(), R.id.prtView1));

        ((EditText) find(R.id.etSearch)).setText("shelter");
        // Lower-case "shelter" matches "Shelter repair", so the search ignores case; clearing the
        // text afterwards restores the full list.
        idle();
        assertEquals(List.of("Shelter repair"), headings(list));
        ((EditText) find(R.id.etSearch)).setText("");
        idle();

        // Clearing the recorded pings first means only requests made by this refresh are recorded
        // from here on.
        servers.pings.clear();
        // The refresh listener is read from the layout's private mListener field and called
        // directly, which triggers the same refresh as a swipe without dragging the view.
        SwipeRefreshLayout refresh = find(R.id.swipeRefreshContainer);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void withNoBulletinsARouteSearchListsJustTheRoutesFound() {
        // The bulletins are swapped for an empty array and put back in finally, so later tests see
        // the original data even when an assertion here fails.
        com.google.gson.JsonElement bulletins = servers.data.remove("bulletins");
        servers.data.add("bulletins", new com.google.gson.JsonArray());
        try {
            tab(3);
            RecyclerView routes = find(R.id.routeRv);
            idle();
            assertEquals(0, routes.getAdapter().getItemCount());
            // A RouteSearched event posted on the default EventBus drives the route search. The
            // status list must then show the one matching route, even though it has no bulletins.
            de.greenrobot.event.EventBus.getDefault().post(new com.calmezo.grtc.events.RouteSearched("Broad"));
            idle();
            assertEquals(1, routes.getAdapter().getItemCount());
            assertEquals("Broad Street", text(row(routes, 0), R.id.routeNameTv));
        } finally {
            servers.data.add("bulletins", bulletins);
        }
    }

    @Test
    public void alertsOpenedForARouteNameItAndShowOnlyItsBulletins() {
        tab(0);
        // Row 1 of Home's route list opens that route. Its alert button sits first in the bar's
        // right container, and the wait lets it become enabled before the tap.
        tap(row(find(R.id.routeRv), 1));
        android.view.View alertButton = ((ViewGroup) top().getParentFragment().getView().findViewById(R.id.actionBarRightLayout)).getChildAt(0);
        waitFor(alertButton::isEnabled);
        tap(alertButton);
        assertTrue(top() instanceof AlertDetailsFragment);
        assertEquals("Alerts ( 2 )", title());
        waitFor(() -> headings(find(R.id.rvAlerts)).equals(List.of("Stop moved", "Holiday schedule")));
    }
}
