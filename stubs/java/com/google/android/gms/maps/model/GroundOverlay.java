// Stand-in for Google Maps' GroundOverlay (Play services can't run here): an image stretched over
// a box, kept in its GoogleMap's list until removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class GroundOverlay {
    private final GoogleMap map;
    private final LatLngBounds bounds;
    private BitmapDescriptor image;
    private float transparency;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        bounds = options.getBounds();
        image = options.getImage();
        transparency = options.getTransparency();
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public float getTransparency() {
        return transparency;
    }

    public void remove() {
        map.getGroundOverlays().remove(this);
    }
}
