/*
 * Checks that the settings drawer shows the version text v1.0 before sign-in, and that the profile
 * screen shows it after signing in as bob.
 */
package i2l.app.fandom.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.navi.ActModifyProfile;
import org.junit.Test;

/** The app version in the settings drawer and in the profile screen. */
public class AppVersionTest extends JobTestBase {

    @Test
    public void versionShownInDrawerAndProfile() throws Exception {
        startToMain();
        host.tap("btnSetting", 0);
        host.waitFor(500);
        assertEquals("v1.0", text("txtVersion"));

        // The drawer's login entry leads to the editEmail and editPw fields typed next.
        host.tap("layoutDrawerLogin", 0);
        host.type("editEmail", "bob@example.com");
        host.type("editPw", "bobpass12");
        host.tap("btnLogin", 0);
        // Reopens settings after sign-in because btnModifyProfile is looked up in that drawer.
        host.tap("btnSetting", 0);
        host.waitFor(500);
        host.tap("btnModifyProfile", 0);
        assertTrue(host.top() instanceof ActModifyProfile);
        assertEquals("v1.0", text("txtVersion"));
    }
}
