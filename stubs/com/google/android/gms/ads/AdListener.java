/*
 * Stand-in for Google's ad service, which can't be reached here: callbacks of an interstitial.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
