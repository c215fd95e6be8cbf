/*
 * Runs the server with listType=2, so the main list holds the bookmarked cafes instead of every
 * cafe. Bookmarks are toggled from search results, and each toggle is checked in the local DAO and
 * in the cafe's push setting. Back on the list, a push badge counts new posts, and removing a
 * bookmark clears that cafe's push history. The DAOs are opened on the app and closed at the end
 * of each test.
 */
package i2l.app.fandom.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.dao.BookmarkCafeDao;
import i2l.app.fandom.dao.PushHistoryDao;
import i2l.app.fandom.dao.SharedPrefAppInfo;
import i2l.app.fandom.menu.FragCafeHome;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Bookmark a cafe; browse bookmarked cafes and remove one (list type 2). */
public class BookmarkCafeTest extends JobTestBase {

    /**
     * Sent to FandomServer.start through JobTestBase.
     */
    @Override
    protected Map<String, String> serverOptions() {
        Map<String, String> o = new HashMap<>();
        o.put("listType", "2");
        return o;
    }

    /**
     * The first tap opens the search field, and the second tap runs the search on the typed words.
     */
    private void searchClub2() throws Exception {
        host.tap("btnSearch", 0);
        host.type("editSearch", "club 2");
        host.tap("btnSearch", 0);
    }

    /** The cafe's push setting once the server answered (it goes out on its own thread). */
    private boolean cafePush(long cafeIdx, boolean expected) throws Exception {
        // Polls up to 50 times, 50 ms apart (about 2.5 s), and then returns whatever value is
        // stored, so a timeout shows up as a failed assertion and not as an exception.
        for (int i = 0; i < 50 && SharedPrefAppInfo.getInstance(host.app).getNotificationGCM(cafeIdx) != expected; i++) Thread.sleep(50);
        return SharedPrefAppInfo.getInstance(host.app).getNotificationGCM(cafeIdx);
    }

    @Test
    public void bookmarkCheckboxStoresAndTogglesTheCafe() throws Exception {
        startToMain();
        searchClub2();
        host.tap("checkBoxBookmark", 1); // Fan Club 21
        BookmarkCafeDao dao = new BookmarkCafeDao(host.app);
        // The bookmark row stores the cafe's name under its index.
        assertEquals("Fan Club 21", dao.selectDao(21).getName());
        assertTrue(cafePush(21, true));

        host.tap("checkBoxBookmark", 1); // a second tap takes it back
        assertNull(dao.selectDao(21));
        assertFalse(cafePush(21, false));
        dao.close();
    }

    @Test
    public void bookmarkListOpensAndRemovesACafe() throws Exception {
        startToMain();
        searchClub2();
        host.tap("checkBoxBookmark", 1); // Fan Club 21
        host.tap("checkBoxBookmark", 3); // Fan Club 23
        assertTrue(cafePush(23, true));
        host.back(); // BOOKMARK_CHANGED reloaded the list under the search
        RecyclerView list = (RecyclerView) host.find("recyclerView", 0);
        assertEquals(3, list.getAdapter().getItemCount()); // banner + 2 bookmarks

        // A new-content push for cafe 23 raises that cafe's unread badge to 1.
        host.push("{\"idx\":7,\"cafeIdx\":23,\"contentsIdx\":1,\"type\":\"newcontents\",\"title\":\"Hello\"}");
        assertEquals("1", text("txtPushCount"));

        host.tap("checkBoxBookmark", 0); // remove Fan Club 23
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Fan Club 21", text("txtName"));
        PushHistoryDao history = new PushHistoryDao(host.app);
        // Removing a bookmark also drops that cafe's push history and turns off its push setting.
        assertEquals(0, history.getCafePushHistoryCount(23));
        history.close();
        assertFalse(cafePush(23, false));

        // The remaining bookmark opens as the cafe home fragment, found by its class-name tag.
        host.tap("txtName", 0);
        FragmentActivity act = (FragmentActivity) host.top();
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName()));
        assertEquals("Fan Club 21", text("txtTitle"));
    }
}
