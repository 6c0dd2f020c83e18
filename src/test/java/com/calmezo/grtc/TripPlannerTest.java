/*
 * Drives the trip planner on the home screen. It covers the start field filled from the current
 * location, address suggestions, a map long press, swap and clear, a leave-after departure,
 * planned results with lines, steps and alerts, and favourite and recent trips. The @Before turns
 * the geocoder off, waits for the home map and opens the planner, so each test starts with the
 * form showing. The map kept from homeMap is read through its private markers, polylines and
 * listener fields, and markers are told apart by icon resource, such as ic_start and ic_end.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusTrip;
import com.calmezo.grtc.ui.fragments.home.TopDialogFragment;
import com.calmezo.grtc.ui.fragments.trips.FavoriteTripsFragment;
import com.calmezo.grtc.ui.fragments.trips.RecentTripsFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

public class TripPlannerTest extends ScreenTest {
    private GoogleMap map;

    @Before
    public void openPlanner() {
        ShadowGeocoder.setIsPresent(false); // a device without a geocoding service: the app asks Google's
        map = homeMap();
        tap(home().getView().findViewById(R.id.tripPlannerTv));
    }

    /**
     * Overloads ScreenTest.field to find an address field in home's view by id; calls with an
     * object and a name still reach the reflective version.
     */
    private AutoCompleteTextView field(int id) {
        return home().getView().findViewById(id);
    }

    /**
     * Markers whose icon was made from the given drawable, read afresh on each call.
     */
    private List<Marker> markers(int icon) {
        return ((List<Marker>) field(map, "markers")).stream().filter(m -> iconOf(m) == icon).collect(Collectors.toList());
    }

    /** Types into a field and picks the first suggestion. */
    private void pick(int id, String typed) {
        AutoCompleteTextView view = field(id);
        // Focus comes before the text, as when a user types.
        view.requestFocus();
        view.setText(typed);
        // Waits until the suggestion adapter has at least one entry; showDropDown then fills the
        // popup's ListView.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        view.showDropDown();
        ListView list = ((ListPopupWindow) field(view, "mPopup")).getListView();
        // The popup list is measured and laid out at 480 wide and up to 800 tall, so getChildAt(0)
        // returns a row that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
    }

    private void plan(String from, String to) {
        waitFor(() -> field(R.id.startAddressEt).getText().length() > 0); // the current location's address came
        // Both fields are set as plain text, without picking a suggestion.
        field(R.id.startAddressEt).setText(from);
        field(R.id.endAddressEt).setText(to);
        tap(home().getView().findViewById(R.id.planTripTv));
    }

    @Test
    public void theFormOpensWithTheCurrentLocationsAddress() {
        // Opening the planner shows its toolbar.
        assertEquals(View.VISIBLE, home().getView().findViewById(R.id.toolbar_trip_planner).getVisibility());
        // The start field fills with the current location's address, and one start marker is
        // placed at 37.5386, -77.4336.
        waitFor(() -> field(R.id.startAddressEt).getText().toString().equals("1000 Bank St, Richmond, VA"));
        waitFor(() -> markers(R.drawable.ic_start).size() == 1);
        assertEquals(new LatLng(37.5386, -77.4336), markers(R.drawable.ic_start).get(0).getPosition());
    }

    @Test
    public void suggestionsAndALongPressFillTheFields() {
        pick(R.id.endAddressEt, "Azalea");
        // The first suggestion for "Azalea" begins with Azalea Mall, and one end marker is placed
        // at 37.5905, -77.4395.
        assertTrue(field(R.id.endAddressEt).getText().toString().startsWith("Azalea Mall"));
        waitFor(() -> markers(R.drawable.ic_end).size() == 1);
        assertEquals(new LatLng(37.5905, -77.4395), markers(R.drawable.ic_end).get(0).getPosition());

        // With the start field focused, a long press at 37.5012, -77.4441 fills that field with an
        // address.
        field(R.id.startAddressEt).requestFocus();
        ((GoogleMap.OnMapLongClickListener) field(map, "mapLongClickListener")).onMapLongClick(new LatLng(37.5012, -77.4441));
        waitFor(() -> field(R.id.startAddressEt).getText().toString().equals("4021 Forest Hill Ave, Richmond, VA"));
        // The start marker lands at 37.501, -77.4445, not exactly the pressed point.
        waitFor(() -> markers(R.drawable.ic_start).size() == 1 && markers(R.drawable.ic_start).get(0).getPosition().equals(new LatLng(37.501, -77.4445)));
    }

    @Test
    public void swapClearAndThePlanButton() {
        // Both markers must exist before Plan is checked as enabled.
        waitFor(() -> !markers(R.drawable.ic_start).isEmpty());
        pick(R.id.endAddressEt, "Carytown");
        waitFor(() -> !markers(R.drawable.ic_end).isEmpty());
        View plan = home().getView().findViewById(R.id.planTripTv);
        assertTrue(plan.isEnabled());
        // Swap exchanges the two texts and moves the start marker to Carytown's position, 37.554,
        // -77.486.
        tap(home().getView().findViewById(R.id.swapBtn));
        assertTrue(field(R.id.startAddressEt).getText().toString().startsWith("Carytown"));
        assertEquals("1000 Bank St, Richmond, VA", field(R.id.endAddressEt).getText().toString());
        assertEquals(new LatLng(37.554, -77.486), markers(R.drawable.ic_start).get(0).getPosition());
        // Clearing the end field empties it and disables Plan.
        tap(home().getView().findViewById(R.id.endAddressClearIcon));
        assertEquals("", field(R.id.endAddressEt).getText().toString());
        assertFalse(plan.isEnabled());
    }

    @Test
    public void leaveAfterADateAndATimeSetsTheDepartureThePlanUses() throws Exception {
        View dropDown = home().getView().findViewById(R.id.leaveDropDownTv);
        // Reaches the PopupMenu held by the drop-down's click listener and calls its item listener
        // with item 1, without showing the menu.
        Object onClick = field(field(dropDown, "mListenerInfo"), "mOnClickListener");
        PopupMenu menu = field(onClick, "val$popupMenu");
        PopupMenu.OnMenuItemClickListener choose = field(menu, "mMenuItemClickListener");
        choose.onMenuItemClick(menu.getMenu().getItem(1));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Item 1 opens a date dialog; after the date is confirmed and the app idles, a time dialog
        // follows. Each is taken as the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Tomorrow at 9:00 is shown as "Tomorrow, 9:00 AM".
        assertTrue(text(home().getView(), R.id.leavingTimeTv).startsWith("Tomorrow, 9:00 AM"));

        plan("Capitol Square", "Azalea Mall");
        waitFor(() -> home().getView().findViewById(R.id.toolbar_trip_planner_results).getVisibility() == View.VISIBLE);
        // The first result starts with "9:"; the failure message carries the actual text.
        assertTrue(text(home().getView(), R.id.routeNameTv), text(home().getView(), R.id.routeNameTv).startsWith("9:"));
        assertEquals("Leave After Tomorrow, 9:00 AM", text(home().getView(), R.id.titleDetailTv2));

        // the plan follows where the buses are at the departure, not where they are now
        String first = text(home().getView(), R.id.routeNameTv);
        servers.advance(420);
        // Back closes the results, so plan can run from the form again.
        tap(home().getView().findViewById(R.id.tripPlannerBackIv));
        plan("Capitol Square", "Azalea Mall");
        waitFor(() -> home().getView().findViewById(R.id.toolbar_trip_planner_results).getVisibility() == View.VISIBLE);
        assertEquals(first, text(home().getView(), R.id.routeNameTv));
    }

    @Test
    public void aPlanShowsItsOptionsLinesStepsAndLineAlerts() {
        plan("Science Museum", "Main Street Station");

        waitFor(() -> home().getView().findViewById(R.id.toolbar_trip_planner_results).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home().getView().findViewById(0).getVisibility()); // option A
        List<Polyline> lines = field(map, "polylines");
        // A grey #9E9E9E polyline is among the drawn lines, besides the line in the route's own
        // colour checked below.
        assertTrue(lines.stream().anyMatch(l -> l.getColor() == Color.parseColor("#9E9E9E")));
        assertEquals(1, markers(R.drawable.ic_start).size());
        assertEquals(1, markers(R.drawable.ic_end).size());
        android.view.ViewGroup strip = home().getView().findViewById(R.id.routeStepLayout);
        List<String> badges = new java.util.ArrayList<>();
        ImageView alert = null;
        // Walks the step strip. Text views are line badges, and an image made from ic_alert is
        // kept for the tap below; other images are skipped.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof TextView) {
                badges.add(((TextView) strip.getChildAt(i)).getText().toString());
            } else if (shadowOf(((ImageView) strip.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.ic_alert) {
                alert = (ImageView) strip.getChildAt(i);
            }
        }
        // the fastest way rides route 1 or route 2, whichever bus comes first; both have bulletins
        assertEquals(1, badges.size());
        String line = badges.get(0);
        // The single badge names route 1 or 2, and that route's colour appears among the
        // polylines.
        assertTrue(List.of("1", "2").contains(line));
        assertTrue(lines.stream().anyMatch(l -> l.getColor() == Color.parseColor(BusRoute.getRoute(line).getRouteColor())));
        RecyclerView steps = home().getView().findViewById(R.id.routeStepRv);
        // The plan has three steps, the first a walk.
        assertEquals(3, steps.getAdapter().getItemCount());
        assertTrue(text(row(steps, 0), R.id.walkInstructionTv).startsWith("Walk to"));

        // The alert icon opens a TopDialogFragment titled with that route.
        tap(alert);
        assertTrue(top() instanceof TopDialogFragment);
        waitFor(() -> text(top().getView(), R.id.titleTv).equals("Alerts (Route - " + line + ")"));

        tabs.onBackPressed();
        idle();
        // The latest dialog is remembered so waitFor can tell when a new one appears. The
        // unplannable trip to Nowhere Lane must show the no-routes message.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        plan("Capitol Square", "Nowhere Lane");
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(tabs.getString(R.string.no_routes_found_for_start_and_end_address),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theStarSavesTheTripAsAFavouriteAndRemovesIt() {
        plan("Carytown", "Main Street Station");
        waitFor(() -> home().getView().findViewById(R.id.toolbar_trip_planner_results).getVisibility() == View.VISIBLE);
        // The star asks for a name in an AlertDialog, whose EditText is reached through the
        // dialog's private fields.
        tap(home().getView().findViewById(R.id.favTripBtn));
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) field(field(ask, "mAlert"), "mView")).setText("to the station");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<BusTrip> favourites = BusTrip.getFavoriteTrips();
        assertEquals(1, favourites.size());
        // "to the station" is saved in title case as "To The Station".
        assertEquals("To The Station", favourites.get(0).getTripName());

        // Tapping the star again removes the favourite.
        tap(home().getView().findViewById(R.id.favTripBtn));
        assertEquals(0, BusTrip.getFavoriteTrips().size());
    }

    @Test
    public void plannedTripsAreRecentAndAPickedTripFillsThePlanner() {
        plan("Science Museum", "Forest Hill Park");
        // Planning saves the trip to the recent list.
        waitFor(() -> BusTrip.getRecentTrips().size() == 1);
        tap(home().getView().findViewById(R.id.tripPlannerBackIv));
        tap(home().getView().findViewById(R.id.tripplannerRecent));
        assertTrue(top() instanceof RecentTripsFragment);
        RecyclerView recent = top().getView().findViewById(R.id.routeRv);
        waitFor(() -> recent.getAdapter().getItemCount() == 1);
        // The start field is emptied so that filling it from the picked trip shows.
        field(R.id.startAddressEt).setText("");
        tap(row(recent, 0));
        assertEquals("Science Museum", field(R.id.startAddressEt).getText().toString());
        assertEquals("Forest Hill Park", field(R.id.endAddressEt).getText().toString());

        // The favourite button opens FavoriteTripsFragment.
        tap(home().getView().findViewById(R.id.tripplannerFavorite));
        assertTrue(top() instanceof FavoriteTripsFragment);
    }
}
