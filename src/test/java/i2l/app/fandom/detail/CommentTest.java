/*
 * Exercises post comments in both detail styles against the stub server: the popup from the
 * style-3 bottom bar and the separate comment screen of style 1. Each test reads the visible row
 * count from the platform ListView adapter and checks the server's comment count through
 * post(idx), so the screen and the backend are compared after each send. Sending while signed out
 * brings up the login first, so the send is repeated after signIn. The last test seeds comments
 * through the API so the list needs a second page.
 */
package i2l.app.fandom.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import i2l.app.fandom.content.extra.ActComment;
import i2l.app.fandom.account.Steps;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Read and write comments, in the style-3 popup and the style-1 comment screen. */
public class CommentTest extends DetailTestBase {

    /**
     * Adapter count of the first view with the platform list id; in these tests that is the open
     * comment list.
     */
    private int rows() {
        return ((ListView) host.find("android:list", 0)).getAdapter().getCount();
    }

    @Test
    public void popupAsksForLoginRefusesAnEmptyCommentAndPosts() throws Exception {
        openCafe();
        host.tap("txtBoardInto", 0);
        host.item("recyclerView", 2); // "Tour announced", 2 comments
        host.tap("layoutBottomItem3", 0);
        assertEquals(2, rows());
        host.tap("btnInput", 0);
        signIn("alice@example.com", "alicepass1"); // signed out, sending asks for the login first

        host.tap("btnInput", 0);
        assertEquals("Please enter a comment.", ShadowToast.getTextOfLatestToast());
        // The empty send never reached the server, whose count for the post is still 2.
        assertEquals(2, post(2).getInt("comment"));

        host.type("editComment", "Great news");
        host.tap("btnInput", 0);
        assertEquals(3, rows());
        assertEquals(3, post(2).getInt("comment"));
        host.back();
        assertEquals("3", text("txtCommentCount", 0));
        host.tap("btnBack", 0);
        assertEquals("3", text("txtCommentCount", 0)); // the list behind heard COMMENT_CHANGED
    }

    @Test
    public void commentScreenOfStyleOnePostsAndTheDetailCounts() throws Exception {
        openCafe();
        host.tap("layoutItem1", 1); // "Everything in one post", detail style 1, 1 comment
        host.tap("layoutComment", 0);
        assertTrue(host.top() instanceof ActComment);
        assertEquals(1, rows());
        host.type("editComment", "Nice");
        host.tap("btnInput", 0);
        signIn("bob@example.com", "bobpass12");
        host.tap("btnInput", 0);
        assertEquals(2, rows());
        host.back();
        assertEquals("2", text("txtCommentCount", 0));
        assertEquals(2, post(4).getInt("comment"));
    }

    @Test
    public void commentsLoadInPagesOfFifty() throws Exception {
        // Fifty-three comments added over the API as the second seeded user take the post from its
        // 2 comments to 55, more than one page of 50.
        String bob = Steps.api("POST", "signin/fandom-demo", "email=bob%40example.com&password=bobpass12", null).getString("cookie");
        for (int i = 1; i <= 53; i++) Steps.api("POST", "contents/2/comment", "comment=c" + i, bob);
        openCafe();
        host.tap("layoutItem1", 0); // "Tour announced", now 55 comments
        host.tap("layoutBottomItem3", 0);
        assertEquals(50, rows());
        host.type("editComment", "Half written");
        host.scroll("android:list");
        assertEquals(55, rows());
        assertEquals("Half written", text("editComment", 0)); // a draft outlives the next page
    }
}
