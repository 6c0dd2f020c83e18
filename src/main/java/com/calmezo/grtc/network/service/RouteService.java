/*
 * Static request methods that build a query map for one endpoint, send it through callApi, and
 * adapt ApiCallback outcomes to the UI Callback: overridden complete(T) forwards results with call
 * and failure(Throwable) forwards the exception message with error. Both overrides run on the main
 * thread after ApiCallback posts them, and complete also runs with null after any failure.
 * getLanguages and getAlerts additionally write to the local database, seeding languages and
 * replacing stored alerts.
 */
package com.calmezo.grtc.network.service;

import android.content.Context;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.AlertService;
import com.calmezo.grtc.database.Language;
import com.calmezo.grtc.models.Locale;
import com.calmezo.grtc.models.Offer;
import com.calmezo.grtc.models.Pattern;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.models.Vehicle;
import com.calmezo.grtc.network.ApiCallback;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.StringUtils;
import com.reactiveandroid.query.Delete;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteService extends BaseService {

    /**
     * Shared by all methods; each assigns a fresh map before filling it, so the map handed to an
     * earlier Call is not changed by a later request.
     */
    static Map<String, String> params;

    /**
     * Sends route as "rt"; the string concatenation turns a null route into the text "null".
     */
    public static void getRoutePoints(Context context, String route, Callback<Pattern> callback) {
        params = new HashMap<>();
        params.put("key", "YOUR_BUSTIME_API_KEY");
        params.put("rt", "" + route);

        // complete(null) also runs after a failure, so the null check keeps callback.call from
        // firing alongside callback.error.
        callApi(context, getApi().getPatterns(params), new ApiCallback<Pattern>(Pattern.class) {
            @Override
            public void complete(Pattern items) {
                super.complete(items);

                if (items != null && callback != null) {
                    callback.call(items);
                }
            }

            @Override
            public void failure(Throwable t) {
                super.failure(t);

                if (callback != null) {
                    callback.error(t.getMessage());
                }
            }
        });
    }

    /**
     * route is optional and omitted when null; stopId is always sent. The "prd" key lets a
     * prediction payload win over an error entry in ApiCallback.
     */
    public static void getPredictions(Context context, String route, String stopId, Callback<Prediction> callback) {
        params = new HashMap<>();
        params.put("key", "YOUR_BUSTIME_API_KEY");
        if (route != null) {
            params.put("rt", "" + route);
        }
        params.put("stpid", "" + stopId);

        callApi(context, getApi().getPredictions(params), new ApiCallback<Prediction>(Prediction.class) {
            @Override
            public void complete(Prediction item) {
                super.complete(item);

                if (item != null && callback != null) {
                    callback.call(item);
                }
            }

            @Override
            public void failure(Throwable t) {
                super.failure(t);

                if (callback != null) {
                    callback.error(t.getMessage());
                }
            }

        });
    }

    /**
     * Same parsing as getPredictions, but selected by vehicle id alone.
     */
    public static void getPredictionsForVehicle(Context context, String vehicleId, Callback<Prediction> callback) {
        params = new HashMap<>();
        params.put("key", "YOUR_BUSTIME_API_KEY");
        params.put("vid", "" + vehicleId);

        callApi(context, getApi().getPredictions(params), new ApiCallback<Prediction>(Prediction.class) {
            @Override
            public void complete(Prediction item) {
                super.complete(item);

                if (item != null && callback != null) {
                    callback.call(item);
                }
            }

            @Override
            public void failure(Throwable t) {
                super.failure(t);

                if (callback != null) {
                    callback.error(t.getMessage());
                }
            }

        });
    }

    /**
     * vehicleIds is sent as the "vid" query value.
     */
    public static void getVehicles(Context context, String vehicleIds, Callback<Vehicle> callback) {
        params = new HashMap<>();
        params.put("key", "YOUR_BUSTIME_API_KEY");
        params.put("vid", vehicleIds);

        callApi(context, getApi().getVehicles(params), new ApiCallback<Vehicle>(Vehicle.class) {
            @Override
            public void complete(Vehicle item) {
                super.complete(item);

                // Unlike failure, this path calls callback without a null check, so callers must
                // pass one.
                if (item != null) {
                    callback.call(item);
                }
            }

            @Override
            public void failure(Throwable t) {
                super.failure(t);

                if (callback != null) {
                    // A "No arrival times" error, compared ignoring case, first delivers an empty
                    // Vehicle and then still reports the error: message "no arrival times" gives
                    // call(new Vehicle()) followed by error("no arrival times").
                    if (StringUtils.isNotEmpty(t.getMessage()) && t.getMessage().equalsIgnoreCase("No arrival times")) {
                        callback.call(new Vehicle());

                    }
                    callback.error(t.getMessage());
                }
            }

        });
    }

    /**
     * Vehicles for one route, with the same empty-Vehicle handling of "No arrival times" as
     * getVehicles.
     */
    public static void getVehiclesByRouteIds(Context context, String route, Callback<Vehicle> callback) {
        params = new HashMap<>();
        params.put("key", "YOUR_BUSTIME_API_KEY");
        params.put("rt", route);

        callApi(context, getApi().getVehicles(params), new ApiCallback<Vehicle>(Vehicle.class) {
            @Override
            public void complete(Vehicle item) {
                super.complete(item);

                if (item != null) {
                    callback.call(item);
                }
            }

            @Override
            public void failure(Throwable t) {
                super.failure(t);

                if (callback != null) {
                    if (StringUtils.isNotEmpty(t.getMessage()) && t.getMessage().equalsIgnoreCase("No arrival times")) {
                        callback.call(new Vehicle());
                    }
                    callback.error(t.getMessage());
                }
            }

        });
    }

    /**
     * Only checks that the response carries a locale list; the returned locales are not stored.
     * When the language table is empty it seeds English, selected, and Spanish, unselected, so
     * repeated calls add no duplicates.
     */
    public static void getLanguages(Context context) {
        params = new HashMap<>();
        params.put("key", "YOUR_BUSTIME_API_KEY");

        callApi(context, getApi().getLocales(params), new ApiCallback<Locale>(Locale.class) {
            @Override
            public void complete(Locale items) {
                super.complete(items);

                if (items != null && items.getLocale() != null) {
                    if (Language.getLanguages().size() == 0) {
                        Language language = new Language();
                        language.setCode("en");
                        language.setName(GrtcApplication.ENGLISH);
                        language.setSelected(1);
                        language.save();

                        language = new Language();
                        language.setCode("sp");
                        language.setName(GrtcApplication.SPANISH);
                        language.setSelected(0);
                        language.save();
                    }
                }
            }

            @Override
            public void failure(Throwable t) {
                super.failure(t);
            }

        });
    }

    /**
     * Each filter is added only when non-empty, so with all three empty the request carries just
     * the key.
     */
    public static void getAlerts(Context context, final String routeId, final String stopId, String rtdir, final Callback<Alert> callback) {
        params = new HashMap<>();
        params.put("key", "YOUR_BUSTIME_API_KEY");

        if (StringUtils.isNotEmpty(routeId)) {
            params.put("rt", routeId);
        }
        if (StringUtils.isNotEmpty(stopId)) {
            params.put("stpid", stopId);
        }
        if (StringUtils.isNotEmpty(rtdir)) {
            params.put("rtdir", rtdir);
        }

        callApi(context, getApi().getAlerts(params), new ApiCallback<Alert>(Alert.class) {
            @Override
            public void complete(Alert items) {
                super.complete(items);

                if (items != null && items.getAlerts() != null) {
                    // Both tables are cleared before saving, so stored alerts reflect only the
                    // latest response; when getAlerts() is null nothing is deleted.
                    Delete.from(Alert.class).execute();
                    Delete.from(AlertService.class).execute();

                    for (Alert alert : items.getAlerts()) {
                        // Each saved alert is tagged with the requested routeId, possibly null,
                        // and an empty stopId.
                        alert.setStopId("");
                        alert.setRouteId(routeId);
                        // Exact, case-sensitive match: "High" is 3, "Medium" is 2, anything else,
                        // or no priority, is 1.
                        if ("High".equals(alert.getPriority())) {
                            alert.setPriorityId(3);
                        } else if ("Medium".equals(alert.getPriority())) {
                            alert.setPriorityId(2);
                        } else {
                            alert.setPriorityId(1);
                        }
                        alert.setRouteId(routeId);

                        alert.save();
                    }
                }

                // The callback receives the whole response object, even when its alert list is
                // null.
                if (items != null && callback != null) {
                    callback.call(items);
                }
            }

            @Override
            public void failure(Throwable t) {
                super.failure(t);

                if (callback != null) {
                    callback.error(t.getMessage());
                }
            }

        });
    }

    /**
     * The List type relies on the array branch of ApiCallback, which builds a List of Offer from a
     * JSON array body; requests go through the client from getApiWithoutBaseUrl with their own
     * key.
     */
    public static void getOffers(Context context, String latitude, String longitude, final Callback<List<Offer>> callback) {
        params = new HashMap<>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("key", "YOUR_OFFERS_API_KEY");

        callApi(context, getApiWithoutBaseUrl().getOffers(params), new ApiCallback<List<Offer>>(Offer.class) {
            @Override
            public void complete(List<Offer> items) {
                // Neither hook checks for null: on failure callback.error runs first, then
                // complete(null) passes null to callback.call.
                super.complete(items);

                callback.call(items);
            }

            @Override
            public void failure(Throwable t) {
                super.failure(t);

                callback.error(t.getMessage());
            }

        });
    }

}
