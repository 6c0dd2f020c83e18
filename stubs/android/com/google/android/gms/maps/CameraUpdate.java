/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has): a move of the camera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition from, int widthDp, int heightDp);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
