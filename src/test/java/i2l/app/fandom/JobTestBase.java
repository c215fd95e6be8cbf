package i2l.app.fandom;

import apphost.AppHost;
import common.lib.receiver.NetworkReceiver;
import fandomserver.FandomServer;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;
import java.lang.reflect.Field;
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
     * Robolectric keeps static fields from one test to the next (one sandbox per JVM), so the
     * app's process-wide singletons are cleared as a new process would start without them.
     */
    private static void freshProcess() throws Exception {
        String[][] fields = {
                {"i2l.app.fandom.BuilderDao", "instance"}, {"i2l.app.fandom.api.FandomAPI", "mInstance"},
                {"i2l.app.fandom.dao.SharedPrefAppInfo", "mInstance"}, {"i2l.app.fandom.dao.LoginStatusInfo", "instance"},
                {"i2l.app.fandom.dao.IntroImageDao", "mInstance"}, {"common.lib.utility.FileManager", "sInstance"},
                {"common.lib.media.AudioPlayInfo", "instance"}, {"common.lib.utility.CommonDialog", "dialog"},
                {"common.lib.db.UrlDBManager", "ListUsedContents"}, {"common.lib.receiver.NetworkReceiver", "onNetworkConnectedCallBack"},
                {"com.google.android.gms.gcm.GoogleCloudMessaging", "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        NetworkReceiver.NETWORK_WIFI = false;
        NetworkReceiver.NETWORK_MOBILE = false;
        ActNaviStyleSlideMenu.NAVIGATION_HEIGHT = 0;
    }

    /** From the launcher through the first-launch guide to the main shell. */
    protected void startToMain() throws Exception {
        host.launch();
        host.tap("btnGuidelineConfirm", 0);
    }
}
