/*
 * Turns the server's package-private endpoint records into JSONObjects for assertions, reaching
 * each field by reflection on its declared name.
 */
package i2l.app.fandom.push;

import fandomserver.FandomServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/** Reads the push endpoints the replacement server keeps (its state is package-private). */
final class ServerEndpoints {
    private ServerEndpoints() {
    }

    /** Each endpoint as {arn, udid, deviceId, member, subs: {cafeIdx: subscription}}. */
    static List<JSONObject> of(FandomServer server) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // The cast assumes the store's endpoints field is a Map, and only its values are used.
        for (Object e : ((Map<?, ?>) get(get(server, "store"), "endpoints")).values()) {
            JSONObject subs = new JSONObject();
            for (Map.Entry<?, ?> s : ((Map<?, ?>) get(e, "subs")).entrySet()) subs.put(s.getKey().toString(), s.getValue());
            // A null member becomes JSONObject.NULL because org.json drops a key when it is put
            // with null, and the member key would otherwise vanish.
            out.add(new JSONObject().put("arn", get(e, "arn")).put("udid", get(e, "udid")).put("deviceId", get(e, "deviceId"))
                    .put("member", get(e, "member") == null ? JSONObject.NULL : get(e, "member")).put("subs", subs));
        }
        return out;
    }

    private static Object get(Object o, String name) throws Exception {
        // Only fields declared on the object's own class are found. An inherited field throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
