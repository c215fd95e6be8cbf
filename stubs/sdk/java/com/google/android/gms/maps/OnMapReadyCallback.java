// Stand-in for the Google Maps Android API's OnMapReadyCallback (the Maps SDK is not served here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
