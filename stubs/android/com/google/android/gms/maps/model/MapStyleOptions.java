/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has): a map style, read from a raw JSON resource. */
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public final class MapStyleOptions {
    final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new MapStyleOptions(scanner.useDelimiter("\\A").next());
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
