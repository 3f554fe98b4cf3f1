// Stand-in for Google Maps' OnMapReadyCallback: handed the stand-in GoogleMap by getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
