/*
 * Drives each media kind of the seeded style-1 post and one feed post. The audio test reaches the
 * application's audio service directly and checks its player state after the inline play button,
 * the notification's play button and a seek. The other test follows the video to the full-screen
 * player and the link and YouTube parts to the last intent that left the app. It reads the map
 * part through the bean set as its view's tag.
 */
package i2l.app.fandom.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import common.lib.media.ActVideoPlayerFullScreen;
import common.lib.media.ActYoutubePlayer;
import common.lib.media.AudioPlayerService;
import common.lib.media.StatefulMediaPlayer.MPStates;
import i2l.app.fandom.ApplicationExt;
import i2l.app.fandom.bean.BeanMultipartDataMap;
import org.junit.Test;

/** The media parts of a post. */
public class MediaTest extends DetailTestBase {

    /**
     * The newest entry of host.outside, the intents the app sent out.
     */
    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void audioPlaysPausesSeeksAndEndsThroughItsService() throws Exception {
        openCafe();
        host.tap("layoutItem1", 1); // "Everything in one post"
        host.item("recyclerView", 4); // its audio part "Sound check"
        host.tap("imgMultipartAudioPlay", 0);
        AudioPlayerService service = ((ApplicationExt) host.app).mAudioService;
        assertEquals(MPStates.STARTED, service.getMediaPlayerState());
        assertTrue(host.text(host.notifications().get(0)).startsWith("Sound check | "));

        // Each press of the notification's play button toggles between paused and started.
        host.open(0, "btnPlay"); // the notification's pause button
        assertEquals(MPStates.PAUSED, service.getMediaPlayerState());
        host.open(0, "btnPlay");
        assertEquals(MPStates.STARTED, service.getMediaPlayerState());

        host.type("seekBarMultipartAudio", "5000");
        // Seeking to 5000 ms gives 5 after integer division by 1000.
        assertEquals(5, service.getCurrentPosition() / 1000);
        assertEquals("00:05", text("txtMultipartAudioDuration", 0));
        // The seek left about 5 s of the 10 s source, so a 6 s wait passes the end.
        host.waitFor(6000); // to the end of the 10 s source: the row is reset and the notification gone
        assertEquals("00:00", text("txtMultipartAudioDuration", 0));
        assertTrue(host.notifications().isEmpty());
    }

    @Test
    public void videoLinkMapAndYoutubeParts() throws Exception {
        openCafe();
        host.tap("layoutItem1", 1);
        host.item("recyclerView", 3); // video "Clip"
        host.tap("layoutMultimedia", 0);
        host.tap("imgFullVideo", 0); // shown once the inline video is prepared
        assertTrue(host.top() instanceof ActVideoPlayerFullScreen);
        assertEquals("http://127.0.0.1:18080/files/clip.mp4", host.top().getIntent().getStringExtra("VIDEO_INFO_URL"));
        host.back();

        host.item("recyclerView", 5);
        host.tap("layoutLink", 0);
        assertEquals("https://www.example.org", lastOutside().getDataString());
        host.item("recyclerView", 6);
        BeanMultipartDataMap venue = (BeanMultipartDataMap) host.find("lite_listrow_map", 0).getTag();
        assertEquals(37.5665, venue.getLatitude(), 1e-9);
        assertEquals(126.978, venue.getLongitude(), 1e-9);
        host.item("recyclerView", 7);
        host.tap("youtubeThumb", 0);
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", lastOutside().getDataString());

        host.back();
        // Back from the post to the cafe, then the second page of the menu pager.
        host.item("menuPager", 1); // Feeds
        host.item("recyclerView", 1); // Deep Dive, the parallax list
        host.tap("iconVideo", 1); // "Interview", a YouTube post
        assertTrue(host.top() instanceof ActYoutubePlayer);
        assertEquals("M7lc1UVf-VE", host.top().getIntent().getStringExtra("YOUTUBE_ID"));
    }
}
