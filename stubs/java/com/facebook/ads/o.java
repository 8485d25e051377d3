// Stand-in for the Facebook ad SDK that never fills: native ad view, of which the app names only
// the template type.
package com.facebook.ads;

public class o {
    private o() {
    }

    /** Template type. */
    public enum a {
        HEIGHT_120
    }
}
