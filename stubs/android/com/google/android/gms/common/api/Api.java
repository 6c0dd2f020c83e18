/* Stand-in for Google Play services (works inside the Play services app): names an API a client connects to. */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
