/*
 * Checks that the trash item in the style-3 More popup appears only for the post's author, and
 * that deleting removes the post on the server. Signed out, the popup lacks moreItem4. After
 * signing in from the drawer as the author, deleting and confirming makes the article request
 * answer 404, and the board list behind is fetched again with one post fewer.
 */
package i2l.app.fandom.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import i2l.app.fandom.account.Steps;
import org.junit.Test;

/** The author deletes a post (style 3 trash, shown to the author only); the list refreshes. */
public class DeleteTest extends DetailTestBase {

    @Test
    public void onlyTheAuthorSeesTheTrashAndDeleting() throws Exception {
        openCafe();
        host.tap("txtBoardInto", 0);
        host.item("recyclerView", 2); // Alice's "Tour announced", signed out
        host.tap("layoutBottomItem4", 0);
        assertFalse(host.describe().contains("moreItem4"));
        host.back();
        host.tap("btnBack", 0);

        host.tap("btnSetting", 0);
        host.waitFor(500);
        host.tap("layoutDrawerLogin", 0);
        signIn("alice@example.com", "alicepass1");

        // Row 2 of the board list is the same post that was opened before the sign-in.
        host.item("recyclerView", 2);
        host.tap("layoutBottomItem4", 0);
        host.tap("moreItem4", 0);
        assertEquals("Delete the selected items?", text("txtDesc", 0));
        host.tap("btnOk", 0);
        assertEquals(404, Steps.api("GET", "contents/article/2", null, null).getJSONObject("result").getInt("code"));
        RecyclerView list = (RecyclerView) host.find("recyclerView", 0); // refetched: banner, notice, "Behind the scenes"
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Behind the scenes", text("txtName", 1));
    }
}
