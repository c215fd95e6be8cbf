// Stand-in for the Google Maps Android API's LatLng (the Maps SDK is not served here).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%.5f, %.5f", latitude, longitude);
    }
}
