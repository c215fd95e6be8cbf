package i2l.app.fandom;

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
