// Stand-in for the Google Maps Android API's MapsInitializer (the Maps SDK is not served here).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        return ConnectionResult.SUCCESS;
    }
}
