package i2l.app.fandom;

import android.widget.TextView;
import apphost.AppHost;
import fandomserver.FandomServer;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the replacement server with fresh state and hosts the app, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected FandomServer server;
    protected AppHost host;

    /** Seed options of the server (e.g. listType=2, single=true). */
    protected Map<String, String> serverOptions() {
        return new HashMap<>();
    }

    @Before
    public void startServer() throws Exception {
        freshProcess();
        server = FandomServer.start(18080, "stubs/server/seed.json", serverOptions());
        host = new AppHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each test is a new start of the app's process, but Robolectric keeps static fields from the
     * test before: the singletons (holding the old test's Context, preferences and receivers) and
     * the other per-process statics start over here, as in a new process.
     */
    private static void freshProcess() throws Exception {
        Object[][] initial = {
            {"i2l.app.fandom.dao.SharedPrefAppInfo", "mInstance", null}, {"i2l.app.fandom.dao.IntroImageDao", "mInstance", null},
            {"i2l.app.fandom.dao.LoginStatusInfo", "instance", null}, {"i2l.app.fandom.api.FandomAPI", "mInstance", null},
            {"i2l.app.fandom.api.FandomAPI", "API_DOMAIN", "http://%s/"}, {"i2l.app.fandom.BuilderDao", "instance", null},
            {"common.lib.media.AudioPlayInfo", "instance", null}, {"common.lib.utility.FileManager", "sInstance", null},
            {"common.lib.utility.CommonDialog", "dialog", null}, {"common.lib.db.UrlDBManager", "ListUsedContents", null},
            {"i2l.app.fandom.navi.ActNaviStyleSlideMenu", "NAVIGATION_HEIGHT", 0},
            {"android.support.v4.content.LocalBroadcastManager", "mInstance", null},
            {"com.facebook.login.LoginManager", "instance", null}, {"com.google.android.gms.gcm.GoogleCloudMessaging", "instance", null},
            {"common.lib.receiver.NetworkReceiver", "onNetworkConnectedCallBack", null},
            {"common.lib.receiver.NetworkReceiver", "NETWORK_WIFI", false}, {"common.lib.receiver.NetworkReceiver", "NETWORK_MOBILE", false}};
        for (Object[] f : initial) {
            java.lang.reflect.Field field = Class.forName((String) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }

    /** From the launcher through the first-launch guide to the main shell. */
    protected void startToMain() throws Exception {
        host.launch();
        host.tap("btnGuidelineConfirm", 0);
    }

    /** From the start into cafe 1, Aurora Fan Cafe (row 0 of the cafe list is its banner). */
    protected void openCafe() throws Exception {
        startToMain();
        host.item("recyclerView", 1);
    }

    /** Signs in through the login dialog that is showing. */
    protected void signIn(String email, String password) throws Exception {
        host.type("editEmail", email);
        host.type("editPw", password);
        host.tap("btnLogin", 0);
    }

    /** The text of the n-th visible view with that id. */
    protected String text(String id, int n) {
        return ((TextView) host.find(id, n)).getText().toString();
    }

    protected String text(String id) {
        return text(id, 0);
    }
}
