/*
 * Covers editing the profile of a logged-in member, from the drawer into ActModifyProfile. Picture
 * changes are checked by downloading the new thumbnail from the server and reading its size. Text
 * edits are checked twice: once on screen, then again through a fresh login that reads the values
 * back from the server.
 */
package i2l.app.fandom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.R;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.navi.ActModifyProfile;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The profile picture (gallery or camera, cropped), nickname, password and about. */
public class ProfileTest extends JobTestBase {

    private LoginStatusInfo login() {
        return LoginStatusInfo.getInstance(host.app);
    }

    /**
     * Every test starts here, logged in and on ActModifyProfile.
     */
    private void openProfile() throws Exception {
        startToMain();
        Steps.logIn(host, "alice@example.com", "alicepass1");
        host.tap("btnSetting", 0);
        host.tap("btnModifyProfile", 0);
        assertTrue(host.top() instanceof ActModifyProfile);
    }

    /** Picks the picture (item 0 gallery, 1 camera); returns the size of the thumbnail the server now serves. */
    private BufferedImage changePicture(int source) throws Exception {
        String before = login().getUserThumb();
        host.tap("btnModifyThumb", 0);
        host.item("android:select_dialog_listview", source);
        // The picked file is handed back as the picker's result, and the app crops and uploads it.
        host.pick(new File("stubs/server/files/photo_2.png"));
        // The stored thumbnail URL must change; the old one taken before the tap is the baseline.
        assertNotEquals(before, login().getUserThumb());
        // The thumbnail is fetched over HTTP from the URL the app stored, so the size checked is
        // the one the server serves.
        return ImageIO.read(new URL(login().getUserThumb()));
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShown() throws Exception {
        openProfile();
        BufferedImage thumb = changePicture(0);
        assertEquals(320, thumb.getWidth());
        assertEquals(320, thumb.getHeight());
    }

    @Test
    public void cameraPictureIsCroppedLarger() throws Exception {
        openProfile();
        assertEquals(640, changePicture(1).getWidth());
    }

    @Test
    public void nicknameAndAboutAreKeptByTheServerAndShown() throws Exception {
        openProfile();
        host.tap("layoutModifyNickname", 0);
        // An empty nickname is refused with the hint text as the toast, and nothing is sent.
        host.type("editNickname", "");
        host.tap("txtSave", 0);
        assertEquals(host.app.getString(R.string.modify_profile_nickname_hint), ShadowToast.getTextOfLatestToast());
        host.type("editNickname", "Alicia");
        host.tap("txtSave", 0);
        assertEquals("Alicia", text("txtNickname"));
        host.tap("layoutModifyProfile", 0);
        host.type("editAbout", "Runs the cafe");
        host.tap("txtSave", 0);
        assertEquals("Runs the cafe", text("txtProfile"));
        // Leaving the profile screen comes back with the drawer open, so openSettings only taps
        // the button if it is closed.
        host.back();
        Steps.openSettings(host);
        assertEquals("Alicia", text("txtUserId"));
        // A new login reads them back from the server.
        Steps.logOut(host);
        Steps.logIn(host, "alice@example.com", "alicepass1");
        assertEquals("Alicia", login().getUserNickname());
        assertEquals("Runs the cafe", login().getUserAbout());
    }

    @Test
    public void passwordChangeChecksTheEntriesAndTheCurrentPassword() throws Exception {
        openProfile();
        host.tap("layoutModifyPassword", 0);
        host.type("editCurrentPw", "wrongpass1");
        host.type("editNewPw", "newpass1");
        host.type("editMatchNewPw", "newpass");
        host.tap("txtSave", 0);
        // "newpass" is too short, and length is checked before the match, so the length toast
        // comes first. Next comes the mismatch, and only then does the server check the current
        // password.
        assertEquals(host.app.getString(R.string.pw_length_invalid), ShadowToast.getTextOfLatestToast());
        host.type("editMatchNewPw", "newpass2");
        host.tap("txtSave", 0);
        assertEquals(host.app.getString(R.string.modify_pw_not_match), ShadowToast.getTextOfLatestToast());
        host.type("editMatchNewPw", "newpass1");
        host.tap("txtSave", 0);
        assertEquals("The current password is wrong.", ShadowToast.getTextOfLatestToast());
        host.type("editCurrentPw", "alicepass1");
        host.tap("txtSave", 0);
        // After a successful change the password panel leaves the back stack, which ends up empty.
        assertEquals(0, ((ActModifyProfile) host.top()).getSupportFragmentManager().getBackStackEntryCount());
        host.back();
        Steps.logOut(host);
        Steps.logIn(host, "alice@example.com", "newpass1");
        assertTrue(login().isLogin());
    }
}
