package i2l.app.fandom.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import i2l.app.fandom.navi.ActMyHome;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Bookmark a post (style 3); it then shows in my bookmarks. */
public class BookmarkTest extends DetailTestBase {

    private void bookmark() throws Exception {
        host.tap("layoutBottomItem4", 0); // "More"
        host.tap("moreItem1", 0);
        host.back(); // the popup stays until touched outside
    }

    @Test
    public void bookmarkShowsInMyBookmarksAndTheServersRefusalsShow() throws Exception {
        openCafe();
        host.tap("layoutItem1", 0); // "Tour announced"
        bookmark();
        assertEquals("Please sign in to bookmark posts.", ShadowToast.getTextOfLatestToast());

        host.tap("layoutBottomItem2", 0); // like, signed out: the login dialog
        signIn("alice@example.com", "alicepass1");
        bookmark();
        assertEquals("Bookmarked.", ShadowToast.getTextOfLatestToast());
        bookmark();
        assertEquals("This post is already bookmarked.", ShadowToast.getTextOfLatestToast());

        host.tap("btnBack", 0);
        host.tap("btnSetting", 0);
        host.waitFor(500); // the settings drawer slides in
        host.tap("btnMyHome", 0);
        assertTrue(host.top() instanceof ActMyHome);
        host.item("viewpager", 1); // "My bookmarks", newest first
        assertEquals("Tour announced", text("txtTitle", 0));
        assertEquals("Everything in one post", text("txtTitle", 1));
    }
}
