/* Stand-in for the Facebook SDK 4.x: an error that Facebook reports. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
