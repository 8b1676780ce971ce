// Stand-in for Google Maps' BitmapDescriptor (Play services can't run here): an image for the
// map, keeping the drawable resource id or the bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** 0 when made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
