/*
 * Feeds raw push payloads to the app through the host and checks the results: one notification per
 * push idx, with its title, text and big picture, the unread count kept by PushHistoryDao, and the
 * screen the notification opens. A notice push opens a dialog whose link becomes an ACTION_VIEW
 * intent with the scheme added. An unknown type or a payload that is not JSON posts nothing and
 * stores nothing, yet the latest wake lock must still be released. The last test fills one cafe's
 * history to 100 and checks that a new push trims only that cafe's oldest row.
 */
package i2l.app.fandom.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.bean.BeanPushHistory;
import i2l.app.fandom.common.FandomDialogActivity;
import i2l.app.fandom.content.detail.ActContentsDetail;
import i2l.app.fandom.dao.PushHistoryDao;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** Receive a push, the notice it opens. */
public class PushReceiveTest extends JobTestBase {

    @Test
    public void pushPostsNotificationOnceAndOpensThePost() throws Exception {
        startToMain();
        host.push("{\"idx\":501,\"cafeIdx\":1,\"contentsIdx\":2,\"type\":\"newcontents\",\"title\":\"Tour announced\","
                + "\"extra\":{\"thumbnails\":[{\"width\":300,\"height\":400,\"url\":\"http://127.0.0.1:18080/files/photo_1.png\"}]}}");
        // The same idx 501 comes again with another title; the single notification below shows the
        // repeat is dropped and the first title kept.
        host.push("{\"idx\":501,\"cafeIdx\":1,\"contentsIdx\":2,\"type\":\"newcontents\",\"title\":\"Sent twice\"}");

        assertEquals(1, host.notifications().size());
        Notification n = host.notifications().get(0);
        assertEquals("A new post was added.", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tour announced", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The thumbnail in extra becomes the notification's big picture.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        PushHistoryDao dao = new PushHistoryDao(host.app);
        assertEquals(1, dao.getCafeNotReadPushHistoryCount(1));
        dao.close();
        // the cafe list badge follows the news count
        assertEquals("1", text("txtPushCount"));

        host.open(0);
        assertTrue(host.top() instanceof ActContentsDetail);
        assertEquals("Tour announced", text("txtTitle"));
    }

    @Test
    public void noticePushOpensNoticeWithItsLink() throws Exception {
        startToMain();
        host.push("{\"idx\":601,\"cafeIdx\":1,\"contentsIdx\":0,\"type\":\"notice\",\"title\":\"Server maintenance\",\"description\":\"Sunday 2-4 am\","
                + "\"extra\":{\"url\":\"www.example.org/notice\"}}");
        assertEquals("A new notice was posted.", host.notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        host.open(0);
        assertTrue(host.top() instanceof FandomDialogActivity);
        assertEquals("Server maintenance", text("txtTitle"));
        assertEquals("Sunday 2-4 am", text("txtDesc"));
        TextView link = (TextView) host.find("txtEtc", 0);
        int[] at = new int[2];
        link.getLocationInWindow(at);
        // A touch 10 px in from the left of the link text, at half its height, lands on the link.
        host.touch(at[0] + 10, at[1] + link.getHeight() / 2);
        Intent browser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The stored link has no scheme, and the intent carries it with http prefixed.
        assertEquals("http://www.example.org/notice", browser.getDataString());

        host.tap("btnOk", 0);
        assertFalse(host.top() instanceof FandomDialogActivity);
    }

    @Test
    public void unknownTypeAndBadPayloadPostNothingAndReleaseTheWakeLock() throws Exception {
        host.push("{\"idx\":701,\"cafeIdx\":1,\"contentsIdx\":2,\"type\":\"poll\",\"title\":\"Vote\"}");
        host.push("not json");
        assertEquals(0, host.notifications().size());
        PushHistoryDao dao = new PushHistoryDao(host.app);
        assertEquals(0, dao.getCafePushHistoryCount(1));
        dao.close();
        // The handler took a wake lock, and it must no longer be held once both pushes are
        // handled, including the one that fails to parse.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        assertFalse(lock.isHeld());
    }

    @Test
    public void historyKeepsTheNewest100OfACafe() throws Exception {
        PushHistoryDao dao = new PushHistoryDao(host.app);
        for (int i = 1; i <= 100; i++) dao.createDao(new BeanPushHistory(i, 1, 2, 1, "Post " + i, null, null));
        dao.createDao(new BeanPushHistory(900, 2, 5, 1, "Other cafe", null, null));
        // Waiting 1 s makes the new push newer than all 101 seeded rows, so newest-first order
        // puts it at row 0.
        host.waitFor(1000);
        host.push("{\"idx\":1000,\"cafeIdx\":1,\"contentsIdx\":2,\"type\":\"newcontents\",\"title\":\"Newest\"}");

        // The 101 rows of cafe 1 after the push are cut back to 100, while cafe 2 keeps its single
        // row.
        assertEquals(100, dao.getCafePushHistoryCount(1));
        assertEquals("Newest", dao.getAllCafeItemDao(1).get(0).getName());
        assertEquals(1, dao.getCafePushHistoryCount(2));
        dao.close();
    }
}
