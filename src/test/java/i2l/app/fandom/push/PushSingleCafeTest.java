/*
 * Runs the app against a server started with the single option, and checks that registration alone
 * turns on push for cafe 1, both on the server and in the app's preferences and settings drawer.
 */
package i2l.app.fandom.push;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.dao.SharedPrefAppInfo;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** In a single-cafe app: registering also turns on push for its cafe. */
public class PushSingleCafeTest extends JobTestBase {

    @Override
    protected Map<String, String> serverOptions() {
        Map<String, String> o = new HashMap<>();
        // This option reaches the server, and the test below relies on it to get the single-cafe
        // behaviour.
        o.put("single", "true");
        return o;
    }

    @Test
    public void registrationSubscribesTheAppsCafe() throws Exception {
        startToMain();
        // Cafe keys are strings here because ServerEndpoints stores each subscription key through
        // toString.
        assertTrue(ServerEndpoints.of(server).get(0).getJSONObject("subs").getJSONObject("1").getBoolean("notification"));
        assertTrue(SharedPrefAppInfo.getInstance(host.app).getNotificationGCM(1));
        host.tap("btnSetting", 0);
        host.waitFor(500);
        assertTrue(((CheckBox) host.find("checkBoxPush", 0)).isChecked());
    }
}
