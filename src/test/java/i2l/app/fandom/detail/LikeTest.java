package i2l.app.fandom.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Like and unlike a post; signed out, the login dialog comes first. */
public class LikeTest extends DetailTestBase {

    @Test
    public void likeAndUnlikeReachTheServerAndTheListBehind() throws Exception {
        openCafe();
        host.tap("txtBoardInto", 0); // "More" of Notice & News: its list (0 banner, 1 notice)
        host.item("recyclerView", 2); // "Tour announced", liked by Bob
        host.tap("layoutBottomItem2", 0);
        assertTrue(host.describe().contains("dialog-fragment i2l.app.fandom.login.LoginDialog"));
        assertEquals(1, post(2).getInt("like"));

        signIn("alice@example.com", "alicepass1");
        host.tap("layoutBottomItem2", 0);
        assertEquals("2", text("txtLikeCount", 0));
        assertEquals(2, post(2).getInt("like"));
        host.tap("btnBack", 0);
        assertEquals("2", text("txtLikeCount", 0)); // the list behind heard LIKE_CHANGED

        host.item("recyclerView", 2);
        host.tap("layoutBottomItem2", 0);
        assertEquals("1", text("txtLikeCount", 0));
        assertEquals(1, post(2).getInt("like"));
    }
}
