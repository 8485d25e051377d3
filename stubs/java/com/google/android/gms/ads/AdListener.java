// Stand-in for the Google ad SDK that never fills: listener base class with empty callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The stand-in only ever calls onAdFailedToLoad. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
