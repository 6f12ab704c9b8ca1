// Stand-in for Facebook Audience Network's com.facebook.ads.AdError. With no ad server every load
// fails with NO_FILL.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    private final String errorMessage;

    /**
     * The error code is dropped and there is no getErrorCode, unlike the SDK's AdError, which
     * keeps the code and returns it from getErrorCode.
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
