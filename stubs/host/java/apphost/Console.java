package apphost;

import fandomserver.FandomServer;
import java.util.HashMap;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the replacement API server, then the app in Robolectric with the console; stops the server when the app ends. */
public class Console {
    public static void main(String[] args) throws Exception {
        FandomServer server = FandomServer.start(Integer.getInteger("server.port", 18080), "stubs/server/seed.json", new HashMap<>());
        try {
            Result r = new JUnitCore().run(ConsoleSession.class);
            r.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        } finally {
            server.stop();
        }
        System.exit(0);
    }
}
