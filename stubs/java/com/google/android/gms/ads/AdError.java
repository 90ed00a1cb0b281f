/*
 * Stand-in for the Google Mobile Ads SDK: there is no ad network here, so no ad ever loads.
 */
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
