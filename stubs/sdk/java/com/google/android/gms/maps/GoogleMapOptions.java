// Stand-in for the Google Maps Android API's GoogleMapOptions (the Maps SDK is not served here).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private boolean liteMode;

    public GoogleMapOptions liteMode(boolean enabled) {
        this.liteMode = enabled;
        return this;
    }
}
