// Stand-in for the Facebook ad SDK that never fills: the banner size the app picks.
package com.facebook.ads;

public class AdSize {
    /** Banner, 50 high. */
    public static final AdSize c = new AdSize();

    private AdSize() {
    }
}
