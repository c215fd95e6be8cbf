package i2l.app.fandom.detail;

import android.widget.TextView;
import i2l.app.fandom.JobTestBase;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

/** Post-detail jobs start in cafe 1 (Aurora Fan Cafe), whose Home menu is a board portal. */
abstract class DetailTestBase extends JobTestBase {
    static final String API = "http://127.0.0.1:18080/";

    /** From the start into cafe 1 (list row 0 is the banner header). */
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

    protected String text(String id, int n) {
        return ((TextView) host.find(id, n)).getText().toString();
    }

    /** The server's answer to a request of another client (sid: its session cookie, or null). */
    protected static JSONObject call(String method, String path, String sid, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        if (sid != null) c.setRequestProperty("Cookie", sid);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        String sidOut = c.getHeaderField("Set-Cookie");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        JSONObject o = new JSONObject(b.toString("UTF-8"));
        return sidOut == null ? o : o.put("sid", sidOut.split(";")[0]);
    }

    /** A post as the server has it now. */
    protected static JSONObject post(long idx) throws Exception {
        return call("GET", "contents/article/" + idx, null, null).getJSONArray("body").getJSONObject(0);
    }
}
