/*
 * Drives the push checkboxes in the settings drawer and checks each tap against the subscription
 * the server keeps for this device's only endpoint. It covers a basic cafe's single switch, the
 * new-post and comment/like switches of a cafe reached after sign-in, and a refusal after a server
 * restart.
 */
package i2l.app.fandom.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import fandomserver.FandomServer;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.R;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Cafe push on/off, new-post and comment/like push, in the settings drawer. */
public class PushSwitchTest extends JobTestBase {

    private void openSettings() throws Exception {
        host.tap("btnSetting", 0);
        host.waitFor(500);
    }

    private boolean checked(String id) {
        return ((CheckBox) host.find(id, 0)).isChecked();
    }

    /**
     * Reads the first endpoint only, so it assumes registration left exactly one. The cafe index
     * becomes the string key used in the subs object.
     */
    private JSONObject subscription(int cafe) throws Exception {
        return ServerEndpoints.of(server).get(0).getJSONObject("subs").getJSONObject(Integer.toString(cafe));
    }

    @Test
    public void cafePushSwitchSubscribesAndUnsubscribes() throws Exception {
        openCafe(); // Aurora Fan Cafe, basic push
        openSettings();
        assertFalse(checked("checkBoxPush"));

        // Each tap must change the server's flag at once. The checkbox state is checked after the
        // server state.
        host.tap("checkBoxPush", 0);
        assertTrue(subscription(1).getBoolean("notification"));
        assertTrue(checked("checkBoxPush"));
        host.tap("checkBoxPush", 0);
        assertFalse(subscription(1).getBoolean("notification"));
        assertFalse(checked("checkBoxPush"));
        // a basic cafe has no new-post or comment switches
        assertEquals(View.GONE, host.top().findViewById(R.id.layoutPushContainer).getVisibility());
    }

    @Test
    public void newPostAndCommentSwitchesOfANewArticleCafe() throws Exception {
        startToMain();
        // The editEmail and editPw fields typed below must be on screen after this row is opened,
        // or find throws.
        host.item("recyclerView", 3); // Stellar Club: sign in first, new-article push
        host.type("editEmail", "alice@example.com");
        host.type("editPw", "alicepass1");
        host.tap("btnLogin", 0);
        openSettings();

        host.tap("checkBoxPushNewCt", 0);
        host.tap("checkBoxPushCmtLik", 0);
        // Both flags sit in one subscription object for cafe 3, read after both taps.
        JSONObject sub = subscription(3);
        assertTrue(sub.getBoolean("newcontents"));
        assertTrue(sub.getBoolean("comment_like"));
        assertTrue(checked("checkBoxPushNewCt"));
        assertTrue(checked("checkBoxPushCmtLik"));

        host.tap("checkBoxPushNewCt", 0);
        assertFalse(subscription(3).getBoolean("newcontents"));
        assertFalse(checked("checkBoxPushNewCt"));
    }

    @Test
    public void switchRefusedByTheServerShowsItsMessageAndStaysOff() throws Exception {
        startToMain();
        // the server restarts and no longer knows this device's endpoint
        server.stop();
        // A fresh server on the same port with the same seed and no options has an empty endpoint
        // store, so the next switch is refused.
        server = FandomServer.start(18080, "stubs/server/seed.json", new HashMap<>());
        host.item("recyclerView", 1);
        openSettings();

        host.tap("checkBoxPush", 0);
        assertEquals("Unknown endpoint.", ShadowToast.getTextOfLatestToast());
        // The checkbox must go back off after the refusal, not keep the state the tap gave it.
        assertFalse(checked("checkBoxPush"));
    }
}
