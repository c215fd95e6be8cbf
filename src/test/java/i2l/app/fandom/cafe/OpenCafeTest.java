/*
 * Checks entry from the cafe list into three kinds of cafe. An open cafe goes straight to a
 * tab-style home. A cafe needing sign-in shows the login dialog and opens a slide-style home only
 * after correct credentials. A cafe needing approval sends a guest's join request but refuses it,
 * and keeps out a member whose request is still waiting. cafeHome() and dialog() find fragments in
 * the top activity by a tag equal to their class name. The static login() is shared with the other
 * cafe tests, which pass their own host.
 */
package i2l.app.fandom.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import apphost.AppHost;
import android.support.v4.app.FragmentActivity;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.login.LoginDialog;
import i2l.app.fandom.menu.FragCafeHome;
import i2l.app.fandom.menu.FragMenuStyleSlide;
import i2l.app.fandom.menu.FragMenuStyleTab;
import i2l.app.fandom.widget.OkPopupDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Open a cafe: login required, approval required, waiting; the home by menu style. */
public class OpenCafeTest extends JobTestBase {

    /**
     * Null while the cafe list is showing, which is how the tests tell that a cafe was not
     * entered.
     */
    private Fragment cafeHome() {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName());
    }

    /**
     * Dialogs here are added under their class name as tag, so the class alone finds them.
     */
    private Fragment dialog(Class<?> c) {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(c.getName());
    }

    /** Signs in from the settings drawer. */
    static void login(AppHost h, String email, String pw) throws Exception {
        // Needs a screen with the settings button; waits for the drawer to open before tapping its
        // login row, then submits the login dialog.
        h.tap("btnSetting", 0);
        h.waitFor(500);
        h.tap("layoutDrawerLogin", 0);
        h.type("editEmail", email);
        h.type("editPw", pw);
        h.tap("btnLogin", 0);
    }

    @Test
    public void opensTabHomeAndLoginRequiredSlideHome() throws Exception {
        startToMain();
        host.tap("txtName", 0); // Aurora: tab menus
        assertTrue(cafeHome() instanceof FragMenuStyleTab);
        assertEquals("Aurora Fan Cafe", text("txtTitle"));
        host.back();
        assertNull(cafeHome());
        assertEquals("Fandom Demo", text("txtTitle"));

        host.tap("txtName", 2); // Stellar: sign-in required
        assertTrue(dialog(LoginDialog.class) instanceof LoginDialog);
        host.type("editEmail", "alice@example.com");
        host.type("editPw", "wrongpass1");
        host.tap("btnLogin", 0);
        // A wrong password gives a toast and keeps the dialog open, so the next lines retype only
        // the password and retry.
        assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
        assertNull(cafeHome());
        host.type("editPw", "alicepass1");
        host.tap("btnLogin", 0);
        assertTrue(cafeHome() instanceof FragMenuStyleSlide); // slide menus
        assertEquals("Stellar Club", text("txtTitle"));
    }

    @Test
    public void approvalCafeAsksGuestToJoinAndKeepsWaitingMemberOut() throws Exception {
        startToMain();
        host.tap("txtName", 1); // Nova: approval required
        assertEquals("This community needs approval to join. Send a join request?", text("android:alertTitle"));
        // button1 is the positive button; the request is sent even as a guest, and the answer then
        // asks to sign in.
        host.tap("android:button1", 0); // OK: the join request goes to the server
        host.waitFor(300);
        assertEquals("Please sign in to join the cafe.", text("android:message"));
        host.tap("android:button1", 0);
        assertNull(cafeHome());

        // Bob is signed in but his request is still pending, so entry must show the waiting popup
        // instead of the home.
        login(host, "bob@example.com", "bobpass12"); // Bob's request waits for approval
        host.tap("txtName", 1);
        assertTrue(dialog(OkPopupDialog.class) instanceof OkPopupDialog);
        assertEquals("Your join request is waiting for approval.", text("txtTitle"));
        assertNull(cafeHome());
    }
}
