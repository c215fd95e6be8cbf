package apphost;

import fandomserver.FandomServer;
import java.util.HashMap;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the replacement API server (-Dserver.listType=2, -Dserver.single=true choose the seed app's kind; -Dserver.fill=BOARD:N adds N posts to a board), then the app in Robolectric with the console; stops the server when the app ends. */
public class Console {
    public static void main(String[] args) throws Exception {
        HashMap<String, String> options = new HashMap<>();
        for (String k : new String[] {"listType", "single", "fill"}) {
            if (System.getProperty("server." + k) != null) options.put(k, System.getProperty("server." + k));
        }
        FandomServer server = FandomServer.start(18080, "stubs/server/seed.json", options);
        try {
            Result r = new JUnitCore().run(ConsoleSession.class);
            r.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        } finally {
            server.stop();
        }
        System.exit(0);
    }
}
