/*
 * Sends the phone's three call states and checks that the app relays only ringing and idle as its
 * own broadcasts, in that order.
 */
package i2l.app.fandom.system;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.TelephonyManager;
import i2l.app.fandom.JobTestBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The phone's call state relayed as the app's own broadcasts. */
public class PhoneStateTest extends JobTestBase {

    private List<String> appBroadcasts() {
        List<String> actions = new ArrayList<>();
        // Each call drains the host's broadcast list, and the phone's own state intents are
        // dropped so only what the app sent stays.
        for (Intent i : host.broadcasts()) {
            if (!i.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void ringingAndIdleAreRelayedOffHookIsNot() throws Exception {
        // Discards any broadcasts sent before the test, so the comparison below sees only the
        // relays.
        host.broadcasts();
        host.phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        host.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        host.phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        List<String> expected = new ArrayList<>();
        expected.add("broadcast.phone.bell");
        expected.add("broadcast.phone.idle");
        // OFFHOOK must produce nothing, so exactly two actions in order pass.
        assertEquals(expected, appBroadcasts());
    }
}
