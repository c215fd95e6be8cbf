/*
 * Signs in the first seeded user, opens the first cafe and reaches My home through the settings
 * drawer, whose home button is not visible before a cafe is open. The posts tab must list as many
 * rows as the server's iTotalRecords for that user in the cafe, and its first row opens the post
 * detail. The bookmarks test adds a second bookmark over the API. Deleting with nothing selected
 * gives a toast, cancel keeps both, OK deletes the checked one, and select all empties the list
 * until the server answers 404.
 */
package i2l.app.fandom.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.R;
import i2l.app.fandom.account.Steps;
import i2l.app.fandom.content.detail.ActContentsDetail;
import i2l.app.fandom.navi.ActMyHome;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My home in a cafe, with my posts and my bookmarks. */
public class MyHomeTest extends JobTestBase {

    /**
     * Adapter item count of the first recyclerView on screen.
     */
    private int rows() {
        return ((RecyclerView) host.find("recyclerView", 0)).getAdapter().getItemCount();
    }

    private String title(int n) {
        return text("txtTitle", n);
    }

    /** Alice in Aurora Fan Cafe, through the drawer's home button. */
    private void openMyHome() throws Exception {
        startToMain();
        Steps.logIn(host, "alice@example.com", "alicepass1");
        host.tap("btnSetting", 0);
        assertNotEquals(View.VISIBLE, host.top().findViewById(R.id.btnMyHome).getVisibility()); // no cafe yet
        host.back();
        host.item("recyclerView", 1);
        host.tap("btnSetting", 0);
        host.tap("btnMyHome", 0);
        assertTrue(host.top() instanceof ActMyHome);
    }

    @Test
    public void myPostsOfTheCafeListAndOpen() throws Exception {
        openMyHome();
        // The expected count comes from the server, using a fresh sign-in cookie, so the test does
        // not hard-code how many posts are seeded.
        int mine = Steps.api("GET", "contents/cafe/1?me=&start=0&count=50", null,
                Steps.api("POST", "signin/fandom-demo", "email=alice@example.com&password=alicepass1", null).getString("cookie"))
                .getInt("iTotalRecords");
        assertEquals(mine, rows());
        String first = title(0);
        host.item("recyclerView", 0);
        assertTrue(host.top() instanceof ActContentsDetail);
        assertEquals(first, text("actionBarTitle"));
    }

    @Test
    public void bookmarksAreOpenedSelectedAndDeletedAfterConfirmation() throws Exception {
        String cookie = Steps.api("POST", "signin/fandom-demo", "email=alice@example.com&password=alicepass1", null).getString("cookie");
        Steps.api("POST", "resource/bookmark/1/0/2", "", cookie); // a second bookmark: "Tour announced"
        openMyHome();
        host.item("viewpager", 1);
        assertEquals(2, rows());
        host.item("recyclerView", 1);
        assertTrue(host.top() instanceof ActContentsDetail);
        host.back();
        host.tap("btnModify", 0);
        host.tap("btnDelete", 0);
        assertEquals(host.app.getString(R.string.no_select_bookmark), ShadowToast.getTextOfLatestToast());
        host.tap("checkBox", 0);
        // The checkbox at row 0 marks the first bookmark, so the title in row 1 is the one that
        // must remain.
        String kept = title(1);
        host.tap("btnDelete", 0);
        host.tap("btnCancel", 0);
        assertEquals(2, rows());
        host.tap("btnDelete", 0);
        host.tap("btnOk", 0);
        assertEquals(1, rows());
        assertEquals(kept, title(0));
        host.tap("btnSelectAll", 0);
        host.tap("btnDelete", 0);
        host.tap("btnOk", 0);
        assertEquals(0, rows());
        assertEquals(404, Steps.api("GET", "resource/bookmark/1/?start=0&count=50", null, cookie).getJSONObject("result").getInt("code"));
    }
}
