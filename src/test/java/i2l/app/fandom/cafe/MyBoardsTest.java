/*
 * Checks the dialog that asks a signed-in member to pick boards on first entry to a cafe with
 * user-chosen boards, and that the picks then drive the menu pages, the local store and the push
 * settings held by the server. Each test signs in first, because the dialog appears only for a
 * member entering the cafe. menus() turns the pager into one comparable string. field() and
 * boardPush() read the test server's private state by reflection. on() checks a single board's
 * flag in what the server stored.
 */
package i2l.app.fandom.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.dao.UserSelectedBoardDoa;
import i2l.app.fandom.menu.FragCafeHome;
import i2l.app.fandom.widget.UserSelectBoardDialog;
import java.lang.reflect.Field;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Choose my boards (Nova: user-defined boards, "Official News" enforced). */
public class MyBoardsTest extends JobTestBase {

    private FragmentActivity act() {
        return (FragmentActivity) host.top();
    }

    /**
     * Joins the page titles with "|" so one assertion covers the whole menu set: pages titled
     * Official News and Member Talk give "Official News|Member Talk".
     */
    private String menus() {
        StringBuilder sb = new StringBuilder();
        ViewPager pager = (ViewPager) host.find("menuPager", 0);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) sb.append(i > 0 ? "|" : "").append(pager.getAdapter().getPageTitle(i));
        return sb.toString();
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, so a field inherited
     * from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The board push settings the server holds for the cafe (sent by ActionServiceDo on its own thread). */
    private JSONArray boardPush(long cafeIdx) throws Exception {
        // The settings come from another thread, so this polls 60 times, 50 ms apart (about three
        // seconds), through every endpoint's subs map; it returns null if no endpoint holds the
        // cafe by then.
        for (int i = 0; i < 60; i++) {
            for (Object e : ((Map<?, ?>) field(field(server, "store"), "endpoints")).values()) {
                JSONObject sub = (JSONObject) ((Map<?, ?>) field(e, "subs")).get(cafeIdx);
                if (sub != null) return sub.getJSONArray("boards");
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Returns the newcontents flag of the first entry with that boardIdx; a board absent from the
     * array fails the test rather than counting as off.
     */
    private static boolean on(JSONArray boards, long boardIdx) throws Exception {
        for (int i = 0; i < boards.length(); i++) {
            if (boards.getJSONObject(i).getLong("boardIdx") == boardIdx) return boards.getJSONObject(i).getBoolean("newcontents");
        }
        throw new AssertionError("board " + boardIdx + " not sent");
    }

    @Test
    public void firstEntryAsksForBoardsThenMenusAndPushFollowThePicks() throws Exception {
        startToMain();
        OpenCafeTest.login(host, "alice@example.com", "alicepass1");
        host.tap("txtName", 1);
        // With no stored picks, entering the cafe shows the pick dialog before any cafe home.
        assertTrue(act().getSupportFragmentManager().findFragmentByTag(UserSelectBoardDialog.class.getName()) instanceof UserSelectBoardDialog);
        assertEquals("Official News", text("txtBoard"));
        // The enforced board is listed first with its selection marker hidden, so it cannot be
        // unpicked.
        assertEquals(View.INVISIBLE, ((View) host.find("txtBoard", 0).getParent()).findViewById(i2l.app.fandom.R.id.imgMarker).getVisibility()); // enforced: no box
        host.tap("imgMarker", 0); // "Member Talk" moves to my boards
        host.tap("btnDone", 0);

        assertTrue(act().getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName()) instanceof FragCafeHome);
        assertEquals("Official News|Member Talk", menus());
        UserSelectedBoardDoa dao = new UserSelectedBoardDoa(host.app);
        // Two rows stored for cafe 2: the enforced board plus the one picked at row 0.
        assertEquals(2, dao.getBoardSelectedCount(2));
        dao.close();
        JSONArray push = boardPush(2);
        // All three boards must be in the pushed array, or on() throws; 201 and 202 are expected
        // on and 203 off.
        assertTrue(on(push, 201) && on(push, 202) && !on(push, 203));
    }

    @Test
    public void cancelKeepsTheCafeClosedStoredPicksSkipTheDialogAndTheDrawerChangesThem() throws Exception {
        startToMain();
        OpenCafeTest.login(host, "alice@example.com", "alicepass1");
        host.tap("txtName", 1);
        host.tap("btnBack", 0); // cancel the first choice
        // Backing out of the first choice leaves the user on the cafe list with nothing stored.
        assertNull(act().getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName()));

        host.tap("txtName", 1);
        host.tap("btnDone", 0); // the enforced board only
        assertEquals("Official News", menus());
        host.back();
        // After Done the picks are stored, so the next entry opens the home without the dialog.
        host.tap("txtName", 1); // picks are stored: straight in
        assertNull(act().getSupportFragmentManager().findFragmentByTag(UserSelectBoardDialog.class.getName()));
        assertEquals("Official News", menus());

        host.tap("btnSetting", 0);
        host.waitFor(500);
        // The drawer reopens the same pick dialog, and Done rebuilds the menu pages.
        host.tap("layoutDrawerSelectBoard", 0);
        host.tap("imgMarker", 1); // "Photo Board"
        host.tap("btnDone", 0);
        host.back(); // the settings drawer closes over the new menus
        assertEquals("Official News|Photo Board", menus());
    }
}
