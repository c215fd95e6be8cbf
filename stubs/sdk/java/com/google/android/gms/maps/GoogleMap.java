// Stand-in for the Google Maps Android API's GoogleMap (the Maps SDK is not served here). It keeps
// the camera, map type and markers, and its MapView draws them plainly.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final View owner;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    LatLng target;
    float zoom;
    int mapType = MAP_TYPE_NORMAL;

    GoogleMap(View owner) {
        this.owner = owner;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        owner.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        owner.invalidate();
        return marker;
    }

    public void setMapType(int type) {
        mapType = type;
        owner.invalidate();
    }

    public void clear() {
        markers.clear();
        owner.invalidate();
    }
}
