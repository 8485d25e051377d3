// Stand-in for the Facebook ad SDK that never fills: banner listener; the stand-in only ever
// calls onError.
package com.facebook.ads;

public interface AdListener {
    /** Loaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    /** Clicked. */
    void b(Ad ad);

    /** Impression logged. */
    void c(Ad ad);
}
