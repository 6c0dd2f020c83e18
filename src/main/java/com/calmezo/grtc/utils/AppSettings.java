/*
 * Reads and writes a few flags and one set of route ids in a private preferences file named
 * grtc_settings, fetched again on each call through preferences(). Each getter returns false, or
 * an empty set, when its key was never written. Setters use apply(), so the disk write happens in
 * the background while later reads in this process already see the new value.
 */
package com.calmezo.grtc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmezo.grtc.GrtcApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings kept across launches in the app's shared preferences.
 */
public class AppSettings {
    private static final String DATABASE_POPULATED = "database_populated";
    /**
     * A prefix, not a whole key: each permission string gets its own key, so marking one
     * permission as asked leaves every other one unmarked.
     */
    private static final String PERMISSION_ASKED = "permission_asked_";
    private static final String ROUTES_SELECTED = "routes_selected";
    private static final String STOPS_SELECTED = "stops_selected";
    private static final String BUSES_SELECTED = "buses_selected";
    private static final String SELECTED_ROUTES = "selected_routes";

    /**
     * Private mode restricts the file to this app.
     */
    private static SharedPreferences preferences() {
        return GrtcApplication.getContext().getSharedPreferences("grtc_settings", Context.MODE_PRIVATE);
    }

    public static boolean isDatabasePopulated() {
        return preferences().getBoolean(DATABASE_POPULATED, false);
    }

    public static void setDatabasePopulated(boolean populated) {
        preferences().edit().putBoolean(DATABASE_POPULATED, populated).apply();
    }

    public static boolean isPermissionAsked(String permission) {
        return preferences().getBoolean(PERMISSION_ASKED + permission, false);
    }

    public static void setPermissionAsked(String permission) {
        preferences().edit().putBoolean(PERMISSION_ASKED + permission, true).apply();
    }

    public static boolean isRoutesSelected() {
        return preferences().getBoolean(ROUTES_SELECTED, false);
    }

    public static void setRoutesSelected(boolean selected) {
        preferences().edit().putBoolean(ROUTES_SELECTED, selected).apply();
    }

    public static boolean isStopsSelected() {
        return preferences().getBoolean(STOPS_SELECTED, false);
    }

    public static void setStopsSelected(boolean selected) {
        preferences().edit().putBoolean(STOPS_SELECTED, selected).apply();
    }

    public static boolean isBusesSelected() {
        return preferences().getBoolean(BUSES_SELECTED, false);
    }

    public static void setBusesSelected(boolean selected) {
        preferences().edit().putBoolean(BUSES_SELECTED, selected).apply();
    }

    /**
     * The ids of the routes selected on Home, as a copy that the caller may change.
     */
    public static Set<String> selectedRoutesSet() {
        // The set returned by SharedPreferences must not be modified, so it is copied into a new
        // HashSet. An absent key yields an empty set.
        return new HashSet<>(preferences().getStringSet(SELECTED_ROUTES, new HashSet<String>()));
    }

    public static void setSelectedRoutesSet(Set<String> routeIds) {
        // Also copied on write, so later changes to the caller's set do not alter what was stored.
        // A null argument removes the key, and the getter then returns an empty set.
        preferences().edit().putStringSet(SELECTED_ROUTES, routeIds == null ? null : new HashSet<>(routeIds)).apply();
    }
}
