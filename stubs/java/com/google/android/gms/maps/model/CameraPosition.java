// Stand-in for Google Maps' CameraPosition (Play services can't run here): where the map looks
// and how far it is zoomed in.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
