// Stand-in for the Facebook ad SDK that never fills: interstitial listener; the stand-in only
// ever calls onError.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
