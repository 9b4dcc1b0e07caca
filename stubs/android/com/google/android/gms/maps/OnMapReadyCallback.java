// Stand-in for the Maps SDK's com.google.android.gms.maps.OnMapReadyCallback: told when the
// stand-in SupportMapFragment's GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
