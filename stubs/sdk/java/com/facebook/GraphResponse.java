// Stand-in for the Facebook Android SDK's GraphResponse (the SDK is not served here).
package com.facebook;

public final class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
