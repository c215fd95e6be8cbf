/*
 * Covers the account flows through the UI against the local server. Results are read from three
 * places: the LoginStatusInfo singleton, the toasts and the server's private state. Field checks
 * made by the app show the app's own strings. Server refusals show the server's message text
 * exactly as sent.
 */
package i2l.app.fandom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import common.lib.http.CookieHelper;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.R;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.menu.FragCafeHome;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in with e-mail or Facebook, sign up, recover a password, log out. */
public class LoginTest extends JobTestBase {

    /**
     * JobTestBase clears this singleton before each test, so each test starts logged out.
     */
    private LoginStatusInfo login() {
        return LoginStatusInfo.getInstance(host.app);
    }

    @Test
    public void emailLoginIsStoredShownInDrawerAndRefreshesPushEndpoint() throws Exception {
        startToMain();
        Steps.logIn(host, "alice@example.com", "alicepass1");
        assertTrue(login().isLogin());
        assertEquals(LoginStatusInfo.LOGIN_TYPE.IN_APP, login().getLoginType());
        host.tap("btnSetting", 0);
        assertEquals("Alice", text("txtUserId"));
        assertEquals(host.app.getString(R.string.logout), text("txtLogin"));
        // The push endpoint the phone registered at start now belongs to the member.
        Map<?, ?> endpoints = (Map<?, ?>) Steps.state(Steps.state(server, "store"), "endpoints");
        assertEquals(1, endpoints.size());
        assertEquals(1L, Steps.state(endpoints.values().iterator().next(), "member"));
    }

    @Test
    public void loginChecksFieldsThenShowsTheServersMessage() throws Exception {
        startToMain();
        // An address without "@" is refused by the app with its own toast, before any request is
        // sent.
        Steps.logIn(host, "alice.example.com", "alicepass1");
        assertEquals(host.app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        host.type("editEmail", "alice@example.com");
        host.type("editPw", "wrongpass");
        host.tap("btnLogin", 0);
        // With a valid address but a wrong password, the toast carries the server's message word
        // for word.
        assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login().isLogin());
    }

    @Test
    public void facebookLoginSignsInTheStandInAsFacebookMember() throws Exception {
        startToMain();
        host.tap("btnSetting", 0);
        host.tap("layoutDrawerLogin", 0);
        // Tapping the Facebook button completes the login in-process, storing the e-mail and a
        // FACEBOOK login type.
        host.tap("btnFacebookLogin", 0);
        assertTrue(login().isLogin());
        assertEquals("fan@example.com", login().getUserEmail());
        assertEquals(LoginStatusInfo.LOGIN_TYPE.FACEBOOK, login().getLoginType());
        // A Facebook member has no password of the app to change.
        host.tap("btnSetting", 0);
        host.tap("btnModifyProfile", 0);
        // The password row of the profile screen is hidden for this login type.
        assertEquals(View.GONE, host.top().findViewById(R.id.layoutModifyPassword).getVisibility());
    }

    /** From the start to the sign-up panel of the login dialog, filled in and sent. */
    private void openSignUp(String email, String nickname, String pw, String confirm) throws Exception {
        startToMain();
        host.tap("btnSetting", 0);
        host.tap("layoutDrawerLogin", 0);
        host.tap("btnJoin", 0);
        host.type("editJoinEmail", email);
        host.type("editJoinNickname", nickname);
        host.type("editJoinPw", pw);
        host.type("editJoinConfirmPw", confirm);
        host.tap("btnRequestJoin", 0);
    }

    @Test
    public void signUpCreatesAMemberWhoCanLogIn() throws Exception {
        openSignUp("carol@example.com", "Carol", "carolpass", "carolpass");
        // "android:message" is the alert dialog's text view; sign-up ends on a dialog asking the
        // user to confirm the e-mail.
        assertEquals(host.app.getString(R.string.confirm_email), text("android:message"));
        // button1 is the dialog's positive button; it returns to the login panel, where the new
        // member logs in.
        host.tap("android:button1", 0);
        host.type("editEmail", "carol@example.com");
        host.type("editPw", "carolpass");
        host.tap("btnLogin", 0);
        assertEquals("Carol", login().getUserNickname());
    }

    @Test
    public void signUpChecksPasswordLengthAndConfirmationThenShowsTheServersMessage() throws Exception {
        // The checks run in order: first length, which "short12" fails; then a password that
        // differs from its confirmation gives invalid_pw. Only entries that pass both reach the
        // server, which refuses an e-mail already registered.
        openSignUp("bob@example.com", "Bobby", "short12", "short12");
        assertEquals(host.app.getString(R.string.pw_length_invalid), ShadowToast.getTextOfLatestToast());
        host.type("editJoinPw", "bobpass123");
        host.tap("btnRequestJoin", 0);
        assertEquals(host.app.getString(R.string.invalid_pw), ShadowToast.getTextOfLatestToast());
        host.type("editJoinConfirmPw", "bobpass123");
        host.tap("btnRequestJoin", 0);
        assertEquals("This e-mail is already registered.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordMailIsRequestedForAKnownAddressOnly() throws Exception {
        startToMain();
        host.tap("btnSetting", 0);
        host.tap("layoutDrawerLogin", 0);
        host.tap("btnForgetPw", 0);
        host.type("editLookForPwEmail", "nobody@example.com");
        host.tap("btnLookForPwRequest", 0);
        // An unknown address gets the server's refusal as the toast.
        assertEquals("No account uses this e-mail.", ShadowToast.getTextOfLatestToast());
        host.type("editLookForPwEmail", "bob@example.com");
        host.tap("btnLookForPwRequest", 0);
        // A known address gets the app's sent_email toast, and the dialog switches back to its
        // login panel.
        assertEquals(host.app.getString(R.string.sent_email), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, host.find("layoutLogin", 0).getVisibility());
    }

    @Test
    public void logoutClearsTheSessionAndLeavesALoginOnlyCafe() throws Exception {
        startToMain();
        Steps.logIn(host, "alice@example.com", "alicepass1");
        host.item("recyclerView", 3); // Stellar Club: sign-in required
        assertEquals("Stellar Club", text("txtTitle"));
        Steps.logOut(host);
        assertFalse(login().isLogin());
        // Logging out also removes the session cookie for the server's address.
        assertEquals(null, CookieHelper.getCookieString(host.app, "http://127.0.0.1:18080/"));
        // The sign-in-only cafe's home fragment is removed on logout.
        assertEquals(null, ((android.support.v4.app.FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag(FragCafeHome.class.getName()));
        host.tap("btnSetting", 0);
        assertEquals(host.app.getString(R.string.login), text("txtLogin"));
        assertNotEquals(View.VISIBLE, host.top().findViewById(R.id.txtUserId).getVisibility());
    }
}
