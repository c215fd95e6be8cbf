/*
 * Checks push registration against the local server. The first start must leave exactly one
 * endpoint whose arn, udid and deviceId equal the values the app saved in its shared preferences.
 * A later start under a raised versionCode must record the new version and keep that same endpoint
 * rather than register a second one.
 */
package i2l.app.fandom.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.dao.SharedPrefAppInfo;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/** Register this device for push. */
public class PushRegistrationTest extends JobTestBase {

    @Test
    public void firstStartRegistersThisDevice() throws Exception {
        startToMain();
        SharedPrefAppInfo prefs = SharedPrefAppInfo.getInstance(host.app);
        // ServerEndpoints reads the server's own endpoint map by reflection, so these checks see
        // what the server holds, not what the app reports.
        List<JSONObject> endpoints = ServerEndpoints.of(server);
        assertEquals(1, endpoints.size());
        JSONObject e = endpoints.get(0);
        assertTrue(e.getString("arn").startsWith("arn:fandom:endpoint/GCM/fandom-demo/"));
        assertEquals(e.getString("arn"), prefs.getGCMEndpoinArn());
        assertEquals(e.getString("udid"), prefs.getGCMRegId());
        assertEquals(e.getString("deviceId"), prefs.getDeviceId());
        // The stored version follows the package's versionCode, which the next test raises from 1
        // to 2.
        assertEquals(1, prefs.getAppVersion());
        // a group app subscribes no cafe by itself
        assertEquals(0, e.getJSONObject("subs").length());
    }

    @Test
    public void newAppVersionRefreshesTheSameEndpoint() throws Exception {
        startToMain();
        String arn = SharedPrefAppInfo.getInstance(host.app).getGCMEndpoinArn();
        host.back();
        // Raising the installed package's versionCode through Robolectric's package manager shadow
        // makes the next launch look like an app update.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 2;

        host.launch();
        host.tap("layoutClose", 0); // the intro prefetched by the first start
        host.waitFor(3000);
        host.tap("layoutSkip", 0);
        assertTrue(host.top() instanceof ActNaviStyleSlideMenu);

        assertEquals(2, SharedPrefAppInfo.getInstance(host.app).getAppVersion());
        assertEquals(arn, SharedPrefAppInfo.getInstance(host.app).getGCMEndpoinArn());
        assertEquals(1, ServerEndpoints.of(server).size());
    }
}
