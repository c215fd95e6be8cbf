// Stand-in for the Google Maps Android API's MapView (the Maps SDK is not served here). It draws a
// plain background with the camera's coordinates and a dot per marker title.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : pending) {
            getMapAsync(callback);
        }
        pending.clear();
    }

    /** The map is handed over from the main looper, as the SDK does, once onCreate has run. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (!created) {
            pending.add(callback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xDA));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(Color.DKGRAY);
        canvas.drawText(map.target != null ? map.target.toString() : "Map", cx, cy + paint.getTextSize() * 2, paint);
        // Every marker dot is drawn at the view's centre whatever its position, and each title is
        // always drawn. The SDK places markers by their coordinates and shows titles only in an
        // info window.
        for (Marker marker : map.markers) {
            paint.setColor(Color.RED);
            canvas.drawCircle(cx, cy, paint.getTextSize() / 2, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), cx, cy - paint.getTextSize(), paint);
            }
        }
    }
}
