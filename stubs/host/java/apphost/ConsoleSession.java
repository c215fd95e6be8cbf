package apphost;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone stand-in console: hosts the app in Robolectric and reads commands from standard
 * input, one a line (see README). Started by {@link Console}; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleSession {
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        System.out.println("ready: " + host.top().getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "screen": System.out.print(host.describe()); break;
                    case "tap": host.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0); break;
                    case "pinch": host.pinch(w[1]); break;
                    case "touch": host.touch(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                    case "launch": host.launch(); break;
                    case "network":
                        host.setNetwork(w[1].equals("wifi") ? android.net.ConnectivityManager.TYPE_WIFI
                                : w[1].equals("mobile") ? android.net.ConnectivityManager.TYPE_MOBILE : -1);
                        break;
                    case "call": host.phoneState(w[1].toUpperCase()); break;
                    case "broadcasts": for (android.content.Intent i : host.broadcasts()) System.out.println(i.toUri(0)); break;
                    case "type": // type ID [N] TEXT
                        String[] t = (w.length > 2 ? w[2] : "").split(" ", 2);
                        if (t.length == 2 && t[0].matches("\\d+")) host.type(w[1], Integer.parseInt(t[0]), t[1]);
                        else host.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "rotate": host.rotate(); break;
                    case "item": host.item(w[1], Integer.parseInt(w[2])); break;
                    case "back": host.back(); break;
                    case "scroll": if (w.length > 2) host.scroll(w[1], Integer.parseInt(w[2])); else host.scroll(w[1]); break;
                    case "ime": host.ime(w[1]); break;
                    case "refresh": host.refresh(w[1]); break;
                    case "wait": if (w.length > 1) host.waitFor(Long.parseLong(w[1])); else host.settle(); break;
                    case "shot": host.shot(new File(w[1])); System.out.println("saved " + w[1]); break;
                    case "pick": host.pick(new File(line.substring(5).trim())); break;
                    case "push": host.push(line.substring(5).trim()); break;
                    case "notifications":
                        List<android.app.Notification> list = host.notifications();
                        for (int i = 0; i < list.size(); i++) System.out.println(i + " " + host.text(list.get(i)));
                        break;
                    case "open": if (w.length > 2) host.open(Integer.parseInt(w[1]), w[2]); else host.open(Integer.parseInt(w[1])); break;
                    case "intents": for (android.content.Intent i : host.outside) System.out.println(i.toUri(0)); break;
                    case "quit": return;
                    default: System.out.println("unknown command " + w[0]);
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }
}
