/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has): nothing to set up. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
