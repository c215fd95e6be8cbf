/*
 * Opens the image part of a style-1 post in the full-screen zoom viewer and checks that a drawable
 * loaded. It then plants the first half of the served file in the public Pictures directory and
 * taps download. It polls until a notification exists, then until its text starts with the
 * completion message, each for at most 50 waits of 100 ms. The final bytes must equal the served
 * file, so the half already on disk may not be left as it was or doubled.
 */
package i2l.app.fandom.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ImageView;
import i2l.app.fandom.content.detail.ActSlideImageViewer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Test;

/** An image part opens full screen in the zoom view, and its download resumes a broken-off file. */
public class ImageViewerTest extends DetailTestBase {

    @Test
    public void fullScreenImageDownloadsAndResumesWithRange() throws Exception {
        openCafe();
        host.tap("layoutItem1", 1); // "Everything in one post"
        host.item("recyclerView", 2); // its image part, photo_3.png
        host.tap("webImgMultipart", 0);
        assertTrue(host.top() instanceof ActSlideImageViewer);
        assertNotNull(((ImageView) host.find("zoomImageView", 0)).getDrawable());

        byte[] served = Files.readAllBytes(Paths.get("stubs/server/files/photo_3.png"));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo_3.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOf(served, served.length / 2)); // an earlier download broke off halfway
        host.tap("btnDownload", 0);
        for (int i = 0; i < 50 && host.notifications().isEmpty(); i++) host.waitFor(100);
        for (int i = 0; i < 50 && !host.text(host.notifications().get(0)).startsWith("Download complete"); i++) host.waitFor(100);
        assertEquals("Download complete | " + file.getPath(), host.text(host.notifications().get(0)));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }
}
