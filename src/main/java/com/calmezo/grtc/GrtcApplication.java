/*
 * Sets up the process-wide singletons in onCreate and exposes them through static fields and
 * accessors: the app context, a default location, the ReActiveAndroid database with its 1→2
 * migration, an OkHttp client, an @Expose-only Gson, and a connectivity receiver that forwards
 * changes over EventBus. getAPI and getAPIWithoutBaseUrl build Retrofit clients from the
 * okHttpClient and gson set here, so they work only after onCreate has run. The language setting
 * and the cached label map are kept as separate static state that callers update on their own.
 */
package com.calmezo.grtc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.AlertService;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.database.BusTrip;
import com.calmezo.grtc.database.FavoriteStop;
import com.calmezo.grtc.database.Language;
import com.calmezo.grtc.database.RouteDirection;
import com.calmezo.grtc.database.Version;
import com.calmezo.grtc.events.NetworkConnectivityChanged;
import com.calmezo.grtc.network.ApiClient;
import com.calmezo.grtc.utils.Constants;
import com.calmezo.grtc.utils.NetworkChangeListener;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.ReActiveConfig;
import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.migration.Migration;
import com.reactiveandroid.internal.utils.AssetsSqlMigration;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GrtcApplication extends Application {
    public static final String ENGLISH = "English";
    public static final String SPANISH = "Spanish";

    /**
     * Holds the application context rather than an activity, so this static reference does not
     * keep any screen alive. It is null until onCreate runs.
     */
    private static Context context;
    public static OkHttpClient okHttpClient;
    public static GsonBuilder gsonBuilder;
    public static Gson gson;
    public static float density;
    public static ApiClient apiClient;
    public static LatLng currentLocation;
    /*
     * App wide variables
     */
    private static String languageSetting = ENGLISH;
    /**
     * An empty map means the labels have not been built yet. setLanguageSetting does not clear it,
     * so labels stay in the old language until setLanguageLabels replaces them.
     */
    private static Map<String, String> languageLabels = new HashMap<>();
    private static List<BusRoute> selectedRoutes = new ArrayList<>();
    private static BusStop selectedRouteStop = null;
    private static Boolean showRoutes = false;
    private static Boolean showStops = false;
    private static Boolean showBuses = false;


    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics.getInstance();

        context = getApplicationContext();

        // sets the default current location
        currentLocation = new LatLng(Constants.DEFAULT_LAT, Constants.DEFAULT_LON);

        // database configuration
        DatabaseConfig dbConfig = new DatabaseConfig.Builder(GrtcDatabase.class)
                .addModelClasses(BusRoute.class, BusStop.class, BusTrip.class, RouteDirection.class,
                        FavoriteStop.class, Language.class, Alert.class, AlertService.class, Version.class)
                .addMigrations(MIGRATION)
                .build();
        // Must run before any model class is queried. MIGRATION is a static final field, so it is
        // already set when onCreate reads it.
        ReActiveAndroid.init(new ReActiveConfig.Builder(this).addDatabaseConfigs(dbConfig).build());

        // okhttp configuration
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(2 * 60, TimeUnit.SECONDS)
                .connectTimeout(2 * 60, TimeUnit.SECONDS);
        // Every call through this client gets format=json appended. For example, getroutes?key=k
        // becomes getroutes?key=k&format=json. addQueryParameter appends, so a URL that already
        // carries format ends up with two.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // add format=json param to the end of all api calls
                HttpUrl.Builder urlBuilder = original.url().newBuilder()
                        .addQueryParameter("format", "json");
                Request request = original.newBuilder()
                        .url(urlBuilder.build())
                        .build();
                return chain.proceed(request);
            }
        });
        // This one client, with its two-minute timeouts and the interceptor, is shared by both
        // Retrofit factories below.
        okHttpClient = clientBuilder.build();

        // gson configuration
        gsonBuilder = new GsonBuilder();
        // The modifier exclusion and the @Expose rule both apply, so only non-final,
        // non-transient, non-static fields marked @Expose are read or written.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gson = gsonBuilder.create();

        // registers broadcast listener
        BroadcastReceiver networkChangeReceiver = new NetworkChangeListener() {
            @Override
            public void onConnected(boolean isConnected) {
                // Only subscribers registered on the default bus at the moment of the change
                // receive this event.
                EventBus.getDefault().post(new NetworkConnectivityChanged(isConnected));
            }
        };
        // Registered on the application, so the receiver lives for as long as the process.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    /**
     * The first call builds the Retrofit client and caches it in apiClient. Later calls return
     * that same instance.
     */
    public static ApiClient getAPI() {
        if (apiClient == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl("http://www.bustracker.example/bustime/api/")
                    .client(okHttpClient)
                    .build();
            apiClient = retrofit.create(ApiClient.class);
        }

        return apiClient;
    }

    /**
     * Builds a new client on every call and caches nothing. It points at a different base URL but
     * still uses the shared gson and okHttpClient, including the format=json interceptor.
     */
    public static ApiClient getAPIWithoutBaseUrl() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("http://analytics.transit.example/")
                .client(okHttpClient)
                .build();
        return retrofit.create(ApiClient.class);
    }

    public static boolean isInDebugMode() {
        return BuildConfig.DEBUG;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A null or empty setting falls back to English, so setLanguageSetting("") followed by this
     * call gives "English".
     */
    public static String getLanguageSetting() {
        if (StringUtils.isNotEmpty(languageSetting)) {
            return languageSetting;
        } else {
            return ENGLISH;
        }
    }

    public static void setLanguageSetting(String languageSetting) {
        GrtcApplication.languageSetting = languageSetting;
    }

    /**
     * Rebuilds from the current setting only when the map is null or empty. Once filled, it is
     * returned unchanged even if the setting later changes.
     */
    public static Map<String, String> getLanguageLabels() {
        if (languageLabels == null || languageLabels.size() <= 0) {
            languageLabels = populateLanguageLabels(getLanguageSetting());
            return languageLabels;
        } else {
            return languageLabels;
        }
    }

    public static void setLanguageLabels(Map<String, String> languageLabels) {
        GrtcApplication.languageLabels = languageLabels;
    }

    public static Map<String, String> populateLanguageLabels(String languageSetting) {
        Map<String, String> labels = new HashMap<>();
        TranslationUtils.LanguageLabels[] enums = TranslationUtils.LanguageLabels.values();

        // Only an exact, case-sensitive "Spanish" selects Spanish. "spanish", null or any other
        // value gives the English labels.
        if (StringUtils.isNotEmpty(languageSetting) && languageSetting.equals(SPANISH)) {
            for (TranslationUtils.LanguageLabels l : enums) {
                // Keys are the enum constant names, so callers look up a label by the
                // LanguageLabels constant name.
                labels.put(l.name(), l.getSpanishLabel());
            }
        } else {
            for (TranslationUtils.LanguageLabels l : enums) {
                labels.put(l.name(), l.getEnglishLabel());
            }
        }

        return labels;
    }

    public static List<BusRoute> getSelectedRoutes() {
        return selectedRoutes;
    }

    public static void setSelectedRoutes(List<BusRoute> selectedRoutes) {
        GrtcApplication.selectedRoutes = selectedRoutes;
    }

    public static BusStop getSelectedRouteStop() {
        return selectedRouteStop;
    }

    public static void setSelectedRouteStop(BusStop selectedRouteStop) {
        GrtcApplication.selectedRouteStop = selectedRouteStop;
    }

    /**
     * Upgrades schema version 1 to 2, matching version 2 in GrtcDatabase, by running the bundled
     * SQL script from the app's assets.
     */
    static final Migration MIGRATION = new Migration(1, 2) {
        @Override
        public void migrate(SQLiteDatabase db) {
            AssetsSqlMigration.executeSqlScript(db, "migrations/migration_1_2.sql");
        }
    };
}
