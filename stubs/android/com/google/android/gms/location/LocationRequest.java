/* Stand-in for Google Play services location (served, but it works inside the Play services app): a request's settings. */
package com.google.android.gms.location;

public final class LocationRequest {
}
