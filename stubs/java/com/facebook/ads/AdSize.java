// Stand-in for the Facebook ad SDK that never fills: the banner size the app picks.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
