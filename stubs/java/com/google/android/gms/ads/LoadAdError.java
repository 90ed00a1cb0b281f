/*
 * Stand-in for the Google Mobile Ads SDK: there is no ad network here, so no ad ever loads.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
