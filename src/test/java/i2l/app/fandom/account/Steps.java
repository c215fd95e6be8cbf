package i2l.app.fandom.account;

import apphost.AppHost;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

/** Shared finger steps and server look-ups of the account, upload and my-home tests. */
public final class Steps {
    private Steps() {
    }

    /** Opens the settings drawer unless it is open already (a screen left with it open comes back so). */
    public static void openSettings(AppHost host) throws Exception {
        android.support.v4.widget.DrawerLayout d = (android.support.v4.widget.DrawerLayout) host.find("layoutDrawer", 0);
        if (!d.isDrawerOpen(android.view.Gravity.END)) host.tap("btnSetting", 0);
    }

    /** Opens the login dialog from the settings drawer and logs in with e-mail and password. */
    public static void logIn(AppHost host, String email, String pw) throws Exception {
        openSettings(host);
        host.tap("layoutDrawerLogin", 0);
        host.type("editEmail", email);
        host.type("editPw", pw);
        host.tap("btnLogin", 0);
    }

    /** Logs out from the settings drawer. */
    public static void logOut(AppHost host) throws Exception {
        openSettings(host);
        host.tap("layoutDrawerLogin", 0);
    }

    /** A field of the server's state (the server keeps it private to its package). */
    public static Object state(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The server's JSON answer to a request of its API (method GET or POST, form body), with an optional session cookie. */
    public static JSONObject api(String method, String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject out = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String sid = c.getHeaderField("Set-Cookie");
            return sid == null ? out : out.put("cookie", sid.split(";")[0]);
        }
    }
}
