/*
 * Receives two pushes for the first cafe, a notice and a comment on a post, and follows them
 * through the drawer badge into the news history list. Opening the comment row shows the post and
 * lowers the unread count by one. The notice row opens a dialog with its title and description.
 * Read-all sets the count to zero, deleting read items hides the list in favour of its empty view,
 * and the main screen's badge reads 0 after going back.
 */
package i2l.app.fandom.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.common.FandomDialogActivity;
import i2l.app.fandom.content.detail.ActContentsDetail;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;
import i2l.app.fandom.navi.ActNewsHistory;
import org.junit.Test;

/** News history: badge, opening rows, read all, delete read. */
public class NewsHistoryTest extends JobTestBase {

    @Test
    public void newsHistoryOpensRowsReadsAllAndDeletesRead() throws Exception {
        startToMain();
        host.push("{\"idx\":601,\"cafeIdx\":1,\"contentsIdx\":0,\"type\":\"notice\",\"title\":\"Server maintenance\",\"description\":\"Sunday 2-4 am\"}");
        host.push("{\"idx\":602,\"cafeIdx\":1,\"contentsIdx\":2,\"type\":\"comment\",\"title\":\"Tour announced\",\"nickname\":\"Bob\"}");
        host.item("recyclerView", 1); // Aurora Fan Cafe
        host.tap("btnSetting", 0);
        host.waitFor(500);
        // Both pushes are unread, so the drawer badge counts 2.
        assertEquals("2", text("txtPushCount"));

        host.tap("layoutPushHistory", 0);
        assertTrue(host.top() instanceof ActNewsHistory);
        assertEquals("2 unread", text("txtPushCount"));
        assertEquals(2, ((ListView) host.find("android:list", 0)).getCount());
        assertEquals("Bob commented on your post.", text("txtNewsName")); // newest first

        host.item("android:list", 0);
        assertTrue(host.top() instanceof ActContentsDetail);
        assertEquals("Tour announced", text("txtTitle"));
        host.back();
        assertEquals("1 unread", text("txtPushCount"));

        // The comment push is newest at row 0, so the older notice is row 1.
        host.item("android:list", 1);
        assertTrue(host.top() instanceof FandomDialogActivity);
        assertEquals("Server maintenance", text("txtTitle"));
        assertEquals("Sunday 2-4 am", text("txtDesc"));
        host.tap("btnOk", 0);

        host.tap("btnWholeRead", 0);
        assertEquals("0 unread", text("txtPushCount"));
        host.tap("btnDeleteReadItem", 0);
        assertEquals(View.GONE, host.top().findViewById(android.R.id.list).getVisibility());
        // find throws when no such view exists, so this call is itself the check for the empty
        // view.
        host.find("android:empty", 0);

        host.back();
        assertTrue(host.top() instanceof ActNaviStyleSlideMenu);
        assertEquals("0", text("txtPushCount"));
    }
}
