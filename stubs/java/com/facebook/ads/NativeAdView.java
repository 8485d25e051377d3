// Stand-in for the Facebook ad SDK that never fills: native ad view, of which the app names only
// the template type.
package com.facebook.ads;

public class NativeAdView {
    private NativeAdView() {
    }

    public enum Type {
        HEIGHT_120
    }
}
