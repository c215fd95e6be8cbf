/*
 * Writes posts in the upload activity and checks the result through the server API. It covers a
 * four-part post that survives rotation, the detail-style-two board whose first text gives the
 * title, the login and title checks, a server refusal after restart, and a video deleted before
 * sending. The class runs under Robolectric's native graphics mode, so bitmaps are really drawn
 * and decoded.
 */
package i2l.app.fandom.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import fandomserver.FandomServer;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.R;
import i2l.app.fandom.account.Steps;
import i2l.app.fandom.content.extra.ActUploadContents;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Write a post of text, photo, video and YouTube parts, sent as multipart through HttpFileUploadService. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends JobTestBase {

    /** Whether a visible view with that id shows the text. */
    private boolean shows(String id, String value) {
        // Walks matching views by index until one shows the text. The loop ends only through the
        // exception thrown when the index passes the last match, which returns false.
        for (int n = 0; ; n++) {
            try {
                if (text(id, n).equals(value)) return true;
            } catch (IllegalArgumentException end) {
                return false;
            }
        }
    }

    /** Logs in and opens the writer of the cafe at that row of the cafe list. */
    private void openWriter(int cafeRow) throws Exception {
        // Signs in after the main screen appears, so the list row opened next is seen as the
        // member.
        startToMain();
        Steps.logIn(host, "alice@example.com", "alicepass1");
        host.item("recyclerView", cafeRow);
        host.tap("btnWrite", 0);
        assertTrue(host.top() instanceof ActUploadContents);
    }

    @Test
    public void postWithEveryKindOfPartSurvivesRotationAndShowsInTheList() throws Exception {
        File photo = File.createTempFile("gallery", ".png");
        // The picked photo is a temporary copy, so the final byte comparison can tell whether the
        // app changed the file it was given.
        Files.copy(new File("stubs/server/files/photo_1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        byte[] original = Files.readAllBytes(photo.toPath());
        openWriter(4); // Fan Club 4, board 401
        host.type("editTxtTitle", "My first post");
        host.tap("btnTxt", 0);
        host.type("editTxtDesc", 1, "A text part");
        host.tap("btnPhoto", 0);
        // pick answers the latest pending picker request. When that request named a file output,
        // the host copies the photo there instead of handing over its path.
        host.pick(photo);
        host.tap("btnVideo", 0);
        host.pick(new File("stubs/server/files/clip.mp4"));
        host.tap("btnYoutube", 0);
        host.type("editTxtTag", "https://youtu.be/dQw4w9WgXcQ");
        // Rotation recreates the writer from its saved state, and all four parts must still be
        // sent after it.
        host.rotate();
        host.tap("btnUpload", 0);
        // Back on the board, reloaded with the new post.
        assertTrue(shows("txtName", "My first post"));
        // An anonymous read of board 401. The test expects the new post at index 0.
        JSONObject post = Steps.api("GET", "contents/401", null, null).getJSONArray("body").getJSONObject(0);
        assertEquals("My first post", post.getString("title"));
        JSONArray parts = post.getJSONArray("parts");
        String[] types = new String[parts.length()];
        // Collects the part types in order, so the assertion also checks that the parts kept the
        // order they were added in.
        for (int i = 0; i < types.length; i++) types[i] = parts.getJSONObject(i).getString("type");
        assertArrayEquals(new String[]{"text", "image", "video", "youtube"}, types);
        assertEquals("A text part", parts.getJSONObject(0).getString("desc"));
        assertEquals("dQw4w9WgXcQ", parts.getJSONObject(3).getString("tag"));
        // The picture in the gallery stays as it was.
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void inDetailStyleTwoTheFirstTextIsRequiredAndGivesTheTitle() throws Exception {
        openWriter(3); // Stellar Club, board 301
        // This board's writer has no title field at all.
        assertEquals(null, host.top().findViewById(R.id.editTxtTitle));
        host.tap("btnUpload", 0);
        // Uploading with an empty first text must show this message in a dialog.
        assertEquals(host.app.getString(R.string.detail_type2_desc), text("android:message", 0));
        // back dismisses the showing dialog first and leaves the writer open.
        host.back();
        // Two lines are typed, and only the first, Club night, is expected as the title.
        host.type("editTxtDesc", "Club night\nBring friends");
        host.tap("btnUpload", 0);
        // Reading board 301 here uses a session cookie taken from a direct API sign-in, while the
        // anonymous read above needed none.
        String cookie = Steps.api("POST", "signin/fandom-demo", "email=alice@example.com&password=alicepass1", null).getString("cookie");
        assertEquals("Club night", Steps.api("GET", "contents/301", null, cookie).getJSONArray("body").getJSONObject(0).getString("title"));
    }

    @Test
    public void writingNeedsLoginAndTitleAndARefusalShowsTheServersMessage() throws Exception {
        startToMain();
        host.item("recyclerView", 4);
        // Before sign-in the write button is hidden.
        assertEquals(View.GONE, host.top().findViewById(R.id.btnWrite).getVisibility());
        Steps.logIn(host, "alice@example.com", "alicepass1");
        host.tap("btnWrite", 0);
        host.tap("btnUpload", 0);
        assertEquals(host.app.getString(R.string.no_ct_title), text("android:message", 0));
        host.back();
        host.type("editTxtTitle", "Too late");
        // The server starts over and forgets the session.
        server.stop();
        // A restart with the same seed and options drops the app's session, so the next upload is
        // refused by the server.
        server = FandomServer.start(18080, "stubs/server/seed.json", serverOptions());
        host.tap("btnUpload", 0);
        // The dialog ends with the server's own text, and the writer stays open for another try.
        assertTrue(text("android:message", 0).endsWith("Please sign in to post."));
        assertTrue(host.top() instanceof ActUploadContents);
    }

    @Test
    public void aVideoGoneBeforeSendingFailsTheUpload() throws Exception {
        File clip = File.createTempFile("camera", ".mp4");
        Files.copy(new File("stubs/server/files/clip.mp4").toPath(), clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        openWriter(4);
        host.type("editTxtTitle", "Lost clip");
        host.tap("btnVideo", 0);
        host.pick(clip);
        // The file is deleted after picking, so the app holds a path that no longer exists when it
        // sends.
        assertTrue(clip.delete());
        host.tap("btnUpload", 0);
        assertTrue(text("android:message", 0).startsWith("Upload Exception"));
        assertTrue(host.top() instanceof ActUploadContents);
        // Neither the failure nor the writer staying open may leave a partial post on the board.
        assertFalse(Steps.api("GET", "contents/401", null, null).toString().contains("Lost clip"));
    }
}
