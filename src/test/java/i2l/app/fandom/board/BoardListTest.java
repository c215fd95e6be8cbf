package i2l.app.fandom.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.R;
import i2l.app.fandom.content.FragContentList;
import i2l.app.fandom.content.FragContentSNS;
import i2l.app.fandom.content.FragContentWaterflow;
import i2l.app.fandom.content.FragEventList;
import i2l.app.fandom.content.detail.ActContentsDetail;
import i2l.app.fandom.login.LoginDialog;
import i2l.app.fandom.menu.FragCafeHome;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;

/** A menu's boards in list, card and portal style, and the read-permission check on a tap. */
public class BoardListTest extends JobTestBase {

    private FragCafeHome home() {
        return (FragCafeHome) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName());
    }

    /** The board's contents opened over the menu pages (R.id.menuContainer). */
    private Fragment board(long boardIdx) {
        Fragment f = home().getChildFragmentManager().findFragmentByTag(Long.toString(boardIdx));
        return f != null && f.getView() != null && ((View) f.getView().getParent()).getId() == R.id.menuContainer ? f : null;
    }

    private void tapText(String id, String text) throws Exception {
        for (int i = 0; ; i++) {
            if (text(id, i).equals(text)) {
                host.tap(id, i);
                return;
            }
        }
    }

    private void openAurora(int menuPage) throws Exception {
        startToMain();
        host.tap("txtName", 0);
        host.item("menuPager", menuPage); // a swipe to the menu's page
        host.waitFor(200);
    }

    @Test
    public void listStyleOpensTheBoardOverThePageAndTheDrawerFollows() throws Exception {
        openAurora(1); // Feeds: crop-image board list
        host.tap("btnMenu", 0);
        host.waitFor(500);
        assertEquals("Photo Wall", text("txtBoard")); // the drawer opened Feeds
        host.back();
        host.waitFor(500);

        host.tap("txtName", 0); // Photo Wall
        assertTrue(board(104) instanceof FragContentWaterflow);
        host.tap("btnMenu", 0);
        host.waitFor(500);
        View row = (View) host.find("txtBoard", 0).getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgSelectMarker).getVisibility());
        host.back();
        host.waitFor(500);
        host.back(); // closes the board, back to the Feeds page
        assertNull(board(104));
        assertEquals(1, ((ViewPager) host.find("menuPager", 0)).getCurrentItem());
    }

    @Test
    public void cardStyleOpensTheTappedBoard() throws Exception {
        openAurora(2); // Calendar: cards
        assertEquals("Schedule", text("txtTitle", 1));
        host.tap("txtTitle", 2); // Events
        assertTrue(board(108) instanceof FragEventList);
    }

    @Test
    public void portalStyleShowsLatestContentsOpensOneAndMoreOpensItsBoard() throws Exception {
        openAurora(0); // Home: portal
        assertEquals(3, ((RecyclerView) host.find("recyclerView", 0)).getAdapter().getItemCount());
        host.tap("txtBoardInto", 1); // Fan Feed's "More"
        assertTrue(board(102) instanceof FragContentSNS);
        host.back();

        host.scroll("recyclerView");
        tapText("txtCtTitle", "Cover: studio"); // Cover Story's third thumbnail
        assertTrue(host.top() instanceof ActContentsDetail);
        host.waitFor(200);
        assertEquals("Cover: studio", text("actionBarTitle"));
    }

    private void approve(long cafeIdx, long memberIdx, int level) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/admin/approve/" + cafeIdx + "/" + memberIdx).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("level=" + level).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void membersOnlyBoardAsksGuestToLogInAndRefusesALowerLevel() throws Exception {
        openAurora(3); // Gallery: original-scale list; "Members Only" reads from level 3
        host.tap("webImgBoard", 1);
        assertTrue(home().getChildFragmentManager().findFragmentByTag(LoginDialog.class.getName()) instanceof LoginDialog);
        assertNull(board(110));
        host.type("editEmail", "bob@example.com"); // Bob: level 3
        host.type("editPw", "bobpass12");
        host.tap("btnLogin", 0);
        assertTrue(board(110) instanceof FragContentList); // the tap is retried after login

        approve(1, 2, 4); // the staff lower Bob to associate
        host.back();
        host.back(); // out of the cafe, then in again: the cafe info brings the new level
        host.tap("txtName", 0);
        host.item("menuPager", 3);
        host.tap("webImgBoard", 1);
        assertEquals("You have no permission to read this board.", text("android:message"));
        assertNull(board(110));
    }
}
