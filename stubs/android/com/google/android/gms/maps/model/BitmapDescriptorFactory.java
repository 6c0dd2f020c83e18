/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has): marker images from bitmap resources. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;


public final class BitmapDescriptorFactory {

    /** Like the real one, it takes only a bitmap resource. */
    public static BitmapDescriptor fromResource(int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(android.app.ActivityThread.currentApplication().getResources(), resourceId);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a bitmap resource: " + resourceId);
        }
        return new BitmapDescriptor(resourceId, bitmap);
    }
}
