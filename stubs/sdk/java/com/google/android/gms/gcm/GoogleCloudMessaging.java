// Stand-in for the Google Play services GCM client, which is not served here. register() makes a
// registration id that stays the same per install and sender; no messages arrive from outside.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The SDK's register takes several sender ids and asks the GCM service. This stub takes one
     * sender and derives the id locally from the package, the sender and a random install id saved
     * in preferences. A blank sender throws INVALID_SENDER.
     */
    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.trim().isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).commit();
        }
        String seed = context.getPackageName() + "/" + senderId + "/" + installId;
        return "standin-" + UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8")));
    }

    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
