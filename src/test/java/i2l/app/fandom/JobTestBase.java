package i2l.app.fandom;

import apphost.AppHost;
import fandomserver.FandomServer;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the replacement server with fresh state and hosts the app, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected FandomServer server;
    protected AppHost host;

    /** Seed options of the server (e.g. listType=2, single=true). */
    protected Map<String, String> serverOptions() {
        return new HashMap<>();
    }

    /** The app's singletons: a phone starts each run in a fresh process, but the sandbox keeps statics from test to test. */
    private static final String[][] SINGLETONS = {
            {"i2l.app.fandom.BuilderDao", "instance"}, {"i2l.app.fandom.api.FandomAPI", "mInstance"},
            {"i2l.app.fandom.dao.LoginStatusInfo", "instance"}, {"i2l.app.fandom.dao.SharedPrefAppInfo", "mInstance"},
            {"i2l.app.fandom.dao.IntroImageDao", "mInstance"}, {"common.lib.media.AudioPlayInfo", "instance"},
            {"common.lib.utility.FileManager", "sInstance"}};

    @Before
    public void startServer() throws Exception {
        for (String[] s : SINGLETONS) ReflectionHelpers.setStaticField(Class.forName(s[0]), s[1], null);
        server = FandomServer.start(18080, "stubs/server/seed.json", serverOptions());
        host = new AppHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** From the launcher through the first-launch guide to the main shell. */
    protected void startToMain() throws Exception {
        host.launch();
        host.tap("btnGuidelineConfirm", 0);
    }
}
