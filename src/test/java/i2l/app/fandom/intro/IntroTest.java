/*
 * Checks the intro media that the app caches under the downloads folder of its external files. On
 * the first start nothing is cached, so the app goes straight to the main screen while the four
 * files are fetched. The next launch shows the popup, then the image for about 3 s, then the video
 * with its skip button. The second test plants a partial _TEMP file and restarts the stub server
 * with options, expecting the complete image and no temp file each time. The third rotates the
 * screen twice during the intro and still reaches the main screen.
 */
package i2l.app.fandom.intro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import fandomserver.FandomServer;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

/** Prefetch of the intro media, the intro shown before entering. */
public class IntroTest extends JobTestBase {

    /**
     * True when host.find locates a view with that id; find reports a missing view with
     * IllegalArgumentException.
     */
    private boolean showing(String id) {
        try {
            host.find(id, 0);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Test
    public void prefetchedIntroIsShownOnTheNextStart() throws Exception {
        startToMain(); // nothing is cached yet: straight to the main screen
        assertTrue(host.top() instanceof ActNaviStyleSlideMenu);
        String[] files = new File(host.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "intro").list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"intro_image.png", "intro_popup.png", "intro_video.mp4", "intro_video_still.png"}, files);
        host.back();

        host.launch();
        assertTrue(showing("txtCloseToday")); // the popup
        // The second child of the thumbnail layout is the link zone, and touching its centre in
        // window coordinates opens the browser.
        View zone = ((ViewGroup) host.find("layoutThumb", 0)).getChildAt(1);
        int[] at = new int[2];
        zone.getLocationInWindow(at);
        host.touch(at[0] + zone.getWidth() / 2, at[1] + zone.getHeight() / 2);
        Intent browser = host.outside.get(host.outside.size() - 1);
        assertEquals("https://www.example.org/event", browser.getDataString());

        host.tap("txtCloseToday", 0);
        assertTrue(showing("imgIntro")); // the image, for its 3 seconds
        // At 2.5 s the 3 s image is still up; 0.6 s later, at 3.1 s, the video has replaced it.
        host.waitFor(2500);
        assertTrue(showing("imgIntro"));
        host.waitFor(600);
        assertTrue(showing("layoutSkip")); // the video
        host.tap("layoutSkip", 0);
        assertTrue(host.top() instanceof ActNaviStyleSlideMenu);
        host.back();

        host.launch(); // the popup was closed for today
        assertTrue(showing("imgIntro"));
    }

    @Test
    public void downloadsResumeOrStartOverWhateverTheServerSends() throws Exception {
        byte[] image = Files.readAllBytes(new File("stubs/server/files/intro_image.png").toPath());
        File dir = new File(host.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "intro");
        dir.mkdirs();
        Files.write(new File(dir, "intro_image.png_TEMP").toPath(), Arrays.copyOf(image, 700)); // an interrupted download
        startToMain();
        assertArrayEquals(image, Files.readAllBytes(new File(dir, "intro_image.png").toPath()));
        // A server that ignores Range, one that streams without a length, and one doing both on a resume.
        String[][] servers = {{"ranges", "false"}, {"lengths", "false"}, {"lengths", "false"}};
        // Round 1 writes no _TEMP file, so its length-less stream is a fresh download; rounds 0
        // and 2 start from the 700-byte partial.
        for (int i = 0; i < servers.length; i++) {
            host.back();
            new File(dir, "intro_image.png").delete();
            if (i != 1) Files.write(new File(dir, "intro_image.png_TEMP").toPath(), Arrays.copyOf(image, 700));
            server.stop();
            // Only the option from servers[i] changes; the seed file stays the same.
            server = FandomServer.start(18080, "stubs/server/seed.json", java.util.Collections.singletonMap(servers[i][0], servers[i][1]));
            host.launch();
            if (i == 0) host.tap("txtCloseToday", 0); // the popup, once a day
            host.tap("layoutSkip", 0); // the video; the image is fetched again on entering
            assertArrayEquals(servers[i][0], image, Files.readAllBytes(new File(dir, "intro_image.png").toPath()));
            assertFalse(new File(dir, "intro_image.png_TEMP").exists());
        }
    }

    @Test
    public void introStartsAgainWhenThePhoneTurns() throws Exception {
        startToMain();
        host.back();
        host.launch();
        host.rotate(); // the popup showing
        assertTrue(showing("txtCloseToday"));
        host.tap("txtCloseToday", 0);
        host.waitFor(3100);
        host.rotate(); // the video showing
        assertTrue(showing("imgIntro"));
        host.waitFor(3100);
        host.tap("layoutSkip", 0);
        assertTrue(host.top() instanceof ActNaviStyleSlideMenu);
    }
}
