// Stand-in for the Facebook SDK's exception, for running the app here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
