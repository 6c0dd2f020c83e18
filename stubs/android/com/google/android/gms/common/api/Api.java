/* Stand-in for Google Play services (works inside the Play services app): an API a client connects to. */
package com.google.android.gms.common.api;

public final class Api {
}
