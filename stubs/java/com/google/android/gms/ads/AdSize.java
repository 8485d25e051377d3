// Stand-in for the Google ad SDK that never fills: the banner sizes the app picks.
package com.google.android.gms.ads;

public class AdSize {
    /** Standard banner. */
    public static final AdSize a = new AdSize();
    /** Smart banner. */
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
