// Stand-in for the Facebook Android SDK's FacebookSdk (the SDK and its sign-in service are not
// served here). It also names the stand-in identity that sign-in yields: e-mail from the system
// property fb.email, name from fb.name, and an id derived from the e-mail.
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /** The stand-in user as the Graph API's /me would give it. */
    public static JSONObject getStandInUser() {
        String email = System.getProperty("fb.email", "fan@example.com");
        long id = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(Charset.forName("UTF-8")))
                .getMostSignificantBits() & Long.MAX_VALUE;
        try {
            return new JSONObject()
                    .put("id", Long.toString(id))
                    .put("name", System.getProperty("fb.name", "Fan"))
                    .put("email", email)
                    .put("gender", "female")
                    .put("birthday", "01/01/1990");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
