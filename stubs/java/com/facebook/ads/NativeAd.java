// Stand-in for the Facebook ad SDK that never fills: native ad, of which the app names only the
// media cache flag.
package com.facebook.ads;

public class NativeAd {
    private NativeAd() {
    }

    public enum MediaCacheFlag {
        ALL
    }
}
