// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer (the API is not served
// here). The intent opens the video's web address with whatever app views it.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
            int timeMillis, boolean autoplay, boolean lightboxMode) {
        String url = "https://www.youtube.com/watch?v=" + Uri.encode(videoId);
        if (timeMillis > 0) {
            url += "&t=" + (timeMillis / 1000) + "s";
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
