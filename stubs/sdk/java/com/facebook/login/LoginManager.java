// Stand-in for the Facebook Android SDK's LoginManager (the SDK and its sign-in service are not
// served here). Signing in completes at once for the stand-in user (see FacebookSdk); the system
// property fb.declined may list permissions (comma separated) that the user declines.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private AccessToken currentAccessToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The result reaches the registered callback from the main looper, as after the SDK's login activity. */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> target = callback;
                if (target == null || !fragment.isAdded()) {
                    return;
                }
                if (!FacebookSdk.isInitialized()) {
                    target.onError(new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first."));
                    return;
                }
                Set<String> declined = new HashSet<>();
                for (String name : System.getProperty("fb.declined", "").split(",")) {
                    if (!name.trim().isEmpty()) declined.add(name.trim());
                }
                String userId = FacebookSdk.getStandInUser().optString("id");
                currentAccessToken = new AccessToken("standin-token-" + userId, userId, declined);
                target.onSuccess(new LoginResult(currentAccessToken));
            }
        });
    }

    public void logOut() {
        currentAccessToken = null;
    }
}
