/* Stand-in for Google Places compat (not served): the places asked for by id. */
package com.google.android.libraries.places.compat;

import java.util.ArrayList;
import java.util.List;

public final class PlaceBufferResponse {
    final List<Place> places = new ArrayList<>();

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
    }
}
