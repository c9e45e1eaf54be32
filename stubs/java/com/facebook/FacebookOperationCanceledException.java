// Stand-in for the Facebook SDK's cancellation error (not the real SDK).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
