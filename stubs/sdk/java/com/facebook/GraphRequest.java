// Stand-in for the Facebook Android SDK's GraphRequest (the SDK is not served here). The /me
// request answers with the stand-in user, limited to the requested "fields".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main looper, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject user = FacebookSdk.getStandInUser();
                if (accessToken == null || !user.optString("id").equals(accessToken.getUserId())) {
                    callback.onCompleted(null, new GraphResponse(
                            new FacebookRequestError("An active access token must be used to query information about the current user.")));
                    return;
                }
                String fields = parameters.getString("fields");
                JSONObject answer = new JSONObject();
                try {
                    answer.put("id", user.getString("id"));
                    if (fields != null) {
                        for (String field : fields.split(",")) {
                            if (user.has(field.trim())) answer.put(field.trim(), user.get(field.trim()));
                        }
                    } else {
                        answer.put("name", user.getString("name"));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(answer, new GraphResponse(null));
            }
        });
    }
}
