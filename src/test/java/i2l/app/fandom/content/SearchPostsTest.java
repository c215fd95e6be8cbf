/*
 * Drives the cafe home's search through the host harness. Tapping search, typing a keyword and
 * sending the IME action fills the result list, and a result row opens the post detail. The second
 * test checks two refusals: an empty keyword only raises a toast and leaves the list at zero
 * items, while a keyword with no matches shows the text of the list's empty view.
 */
package i2l.app.fandom.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import i2l.app.fandom.R;
import i2l.app.fandom.content.detail.ActContentsDetail;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Searching a cafe's posts from the cafe home. */
public class SearchPostsTest extends ContentTestBase {

    @Test
    public void searchFindsPostsAndOpensOne() throws Exception {
        openCafe();
        host.tap("btnSearch", 0);
        host.type("editSearch", "live clip");
        host.ime("editSearch");
        assertEquals(1, list().getItemCount());
        assertEquals("Live clip", text("txtName", 0));
        assertEquals("M7lc1UVf-VE", host.find("youtubeThumb", 0).getTag()); // list type 1 shows its YouTube thumbnail
        host.item("recyclerView", 0);
        assertTrue(host.top() instanceof ActContentsDetail);
    }

    @Test
    public void emptyKeywordIsRefusedAndAMissIsSaid() throws Exception {
        openCafe();
        host.tap("btnSearch", 0);
        host.type("editSearch", "");
        host.ime("editSearch");
        assertEquals("Enter a search word.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getItemCount());
        // The same search field is reused after the refusal, with no need to reopen the search
        // bar.
        host.type("editSearch", "zebra");
        host.ime("editSearch");
        assertEquals("Nothing found.", text("android:empty", 0));
    }
}
