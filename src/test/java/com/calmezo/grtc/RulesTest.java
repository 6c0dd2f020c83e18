/*
 * Checks app rules that need no screen. These are how ApiCallback turns a reply into success or
 * failure, that a TransitDetail survives a Parcel, how arrival minutes are worked out and shown,
 * which saved trips count as recent or favourite, and that at most one Language is selected. The
 * tests run under Robolectric, which supplies the application context and main looper that
 * ApiCallback and the database calls use. Each test writes its own rows before reading them back.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calmezo.grtc.database.BusTrip;
import com.calmezo.grtc.database.Language;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.models.Vehicle;
import com.calmezo.grtc.network.ApiCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The rules the screens rest on: reply unwrapping, arrival minutes, trips and languages.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** What an ApiCallback for predictions reports for a reply. */
    private static String outcome(Response<JsonElement> reply) {
        // Holds the text from whichever of success or failure the callback reports; it stays null
        // if neither runs.
        AtomicReference<String> outcome = new AtomicReference<>();
        // The class passed in, Prediction, is the type the reply is unwrapped into before success
        // is called.
        new ApiCallback<Prediction>(Prediction.class) {
            @Override
            public void success(Prediction data) {
                // The text carries the prediction count; one prd entry gives "success 1".
                outcome.set("success " + data.getPredictions().size());
            }

            @Override
            public void failure(Throwable t) {
                outcome.set("failure " + t.getMessage());
            }
        }.complete(RuntimeEnvironment.getApplication(), reply);
        // Idling the main looper lets any callback the reply posted run before the result is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return outcome.get();
    }

    @Test
    public void repliesAreUnwrappedOrReportedAsErrors() {
        // An error list next to a prd array still counts as success, and the one prediction is
        // reported.
        assertEquals("success 1", outcome(Response.success(JsonParser.parseString(
                "{\"bustime-response\":{\"error\":[{\"msg\":\"partial\"}],\"prd\":[{\"stpid\":\"1\"}]}}"))));
        // An error with a msg and no predictions fails with that msg as the message.
        assertEquals("failure No arrival times", outcome(Response.success(JsonParser.parseString(
                "{\"bustime-response\":{\"error\":[{\"msg\":\"No arrival times\"}]}}"))));
        // An error entry without msg falls back to the generic message, as does a JSON null body.
        assertEquals("failure Something went wrong. Please try again.", outcome(Response.success(JsonParser.parseString(
                "{\"bustime-response\":{\"error\":[{}]}}"))));
        assertEquals("failure Something went wrong. Please try again.", outcome(Response.success((JsonElement) JsonNull.INSTANCE)));
        // A 404 reply fails with the message Response.error().
        assertEquals("failure Response.error()", outcome(Response.<JsonElement>error(404, ResponseBody.create(MediaType.parse("text/plain"), "gone"))));
    }

    @Test
    public void aTransitStepKeepsItsArrivalStopThroughAParcel() {
        com.calmezo.grtc.tracking.TransitDetail detail = new com.calmezo.grtc.tracking.TransitDetail();
        detail.setArrivalStopLatitude("37.55");
        detail.setArrivalStopLongitude("-77.47");
        detail.setLineShortName("1");
        // Rewinding to position 0 after writing makes the Parcel constructor read from the start;
        // without it, the read would begin past the written data.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        detail.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        com.calmezo.grtc.tracking.TransitDetail copy = new com.calmezo.grtc.tracking.TransitDetail(parcel);
        assertEquals("37.55", copy.getArrivalStopLatitude());
        assertEquals("-77.47", copy.getArrivalStopLongitude());
        assertEquals("1", copy.getLineShortName());
    }

    @Test
    public void arrivalMinutesAndTheirDisplay() {
        // Minutes come from the two timestamps: tmstmp 10:05 and prdtm 10:12 give "7".
        Prediction prediction = new com.google.gson.Gson().fromJson("{\"tmstmp\":\"20261217 10:05\",\"prdtm\":\"20261217 10:12\"}", Prediction.class);
        assertEquals("7", prediction.getArrivalTime());
        Prediction late = new com.google.gson.Gson().fromJson("{\"tmstmp\":\"20261217 10:14\",\"prdtm\":\"20261217 10:12\"}", Prediction.class);
        // A prediction time before the timestamp, 10:12 against 10:14, displays as "< 1", while
        // getExpectedArrivalTime keeps the raw -2.
        assertEquals("< 1", late.getArrivalTime());
        assertEquals("-2", late.getExpectedArrivalTime());
        Vehicle vehicle = new Vehicle();
        // A vehicle estimate of "0" also displays as "< 1".
        vehicle.setEstimatedTime("0");
        assertEquals("< 1", vehicle.getEstimatedTime());
    }

    @Test
    public void recentTripsAreTheNewestTenAndFavouritesAreNotRecent() {
        // Saves twelve trips named "from 0" to "from 11"; only trip 11 is a favourite.
        for (int i = 0; i < 12; i++) {
            BusTrip trip = new BusTrip();
            trip.setSourceName("from " + i);
            trip.setDestinationName("to " + i);
            trip.setStartLat("37.5");
            trip.setStartLon("-77.4");
            trip.setEndLat("37.6");
            trip.setEndLon("-77.5");
            trip.setFavorite(i == 11 ? 1 : 0);
            BusTrip.saveTrip(trip);
        }
        // Recent trips leave out the favourite and keep the newest ten. Of the eleven others,
        // "from 10" down to "from 1" remain, with "from 10" first.
        assertEquals(10, BusTrip.getRecentTrips().size());
        assertEquals("from 10", BusTrip.getRecentTrips().get(0).getSourceName());
        assertEquals("from 11", BusTrip.getFavoriteTrips().get(0).getSourceName());
        BusTrip saved = new BusTrip();
        saved.setSourceName("from 3");
        saved.setDestinationName("to 3");
        // A new trip with only trip 3's source and destination names set is reported as already
        // saved.
        assertTrue(saved.isAlreadySaved());
    }

    @Test
    public void choosingALanguageUnselectsTheOthers() {
        for (String name : new String[]{"English", "Spanish"}) {
            Language language = new Language();
            language.setName(name);
            language.setSelected(name.equals("English") ? 1 : 0);
            language.save();
        }
        // Selecting Spanish, the second row, clears English, so exactly one language stays
        // selected.
        Language.getLanguages().get(1).selected(true);
        assertEquals("Spanish", Language.getSelectedLanguage().getName());
        assertEquals(1, Language.getLanguages().stream().filter(l -> l.getSelected() == 1).count());
        // Unselecting the selected language leaves none selected, but both rows remain.
        Language.getSelectedLanguage().selected(false);
        assertNull(Language.getSelectedLanguage());
        assertFalse(Language.getLanguages().isEmpty());
    }
}
