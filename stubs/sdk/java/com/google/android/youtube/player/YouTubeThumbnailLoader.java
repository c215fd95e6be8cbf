// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader (the API is not served
// here). Every video gets the same plain placeholder picture (dark with a play triangle).
package com.google.android.youtube.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class YouTubeThumbnailLoader {

    public enum ErrorReason {
        INTERNAL_ERROR, NETWORK_ERROR, UNKNOWN
    }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;
    private boolean released;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public void setVideo(final String videoId) {
        if (released) {
            throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (TextUtils.isEmpty(videoId)) {
                    if (listener != null) listener.onThumbnailError(view, ErrorReason.UNKNOWN);
                    return;
                }
                view.setImageBitmap(placeholder());
                if (listener != null) listener.onThumbnailLoaded(view, videoId);
            }
        });
    }

    public void release() {
        released = true;
    }

    private static Bitmap placeholder() {
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));
        Path play = new Path();
        play.moveTo(210, 140);
        play.lineTo(290, 180);
        play.lineTo(210, 220);
        play.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawPath(play, paint);
        return bitmap;
    }
}
