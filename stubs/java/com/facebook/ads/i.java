// Stand-in for the Facebook ad SDK that never fills: interstitial listener; the stand-in only
// ever calls a(Ad, AdError).
package com.facebook.ads;

public interface i {
    /** Loaded. */
    void a(Ad ad);

    /** Failed. */
    void a(Ad ad, AdError adError);

    /** Clicked. */
    void b(Ad ad);

    /** Impression logged. */
    void c(Ad ad);

    /** Displayed. */
    void d(Ad ad);

    /** Dismissed. */
    void e(Ad ad);
}
