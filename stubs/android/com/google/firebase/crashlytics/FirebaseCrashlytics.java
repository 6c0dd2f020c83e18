/* Stand-in for Firebase Crashlytics: the real one needs the maker's Firebase project values, which can't be had.
 * It reports nothing. */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }
}
