// Stand-in for the Facebook Android SDK's FacebookException (the SDK is not served here).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
