// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (the API is not
// served here). Its player shows the loaded video's address as text instead of playing it.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private static final String STATE_VIDEO = "youtube.standin.video";

    private TextView screen;
    private String videoId;
    private boolean restored;
    private boolean released;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_VIDEO) != null) {
            videoId = savedInstanceState.getString(STATE_VIDEO);
            restored = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        show();
        return screen;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        screen = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!released && videoId != null) {
            outState.putString(STATE_VIDEO, videoId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        released = true;
    }

    /** Answers from the main looper, as the API does. An empty developer key fails. */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(YouTubePlayerSupportFragment.this,
                            YouTubeInitializationResult.INTERNAL_ERROR);
                } else {
                    released = false;
                    listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, new Player(), restored);
                }
            }
        });
    }

    private void show() {
        if (screen != null) {
            screen.setText(videoId != null && !released ? "https://www.youtube.com/watch?v=" + videoId : "");
        }
    }

    private class Player implements YouTubePlayer {
        @Override
        public void loadVideo(String id) {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
            videoId = id;
            show();
        }

        @Override
        public void release() {
            released = true;
            show();
        }
    }
}
