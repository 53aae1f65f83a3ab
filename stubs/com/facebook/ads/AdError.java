/*
 * Stand-in for the ad network SDK (an ad service, not rebuilt here): only the members this app
 * calls. No ad is ever served: every load answers "no fill".
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
