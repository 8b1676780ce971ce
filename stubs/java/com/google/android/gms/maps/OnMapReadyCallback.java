// Stand-in for Google Maps' OnMapReadyCallback (Play services can't run here): receives the map
// from MapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
