/*
 * Stand-in for the Google Mobile Ads SDK: there is no ad network here, so no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
