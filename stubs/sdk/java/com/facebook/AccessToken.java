// Stand-in for the Facebook Android SDK's AccessToken (the SDK is not served here).
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the SDK's AccessToken, this stub holds no application id, granted permissions or expiry
 * time.
 */
public final class AccessToken {
    private final String token;
    private final String userId;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.declinedPermissions = Collections.unmodifiableSet(new HashSet<>(declinedPermissions));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
