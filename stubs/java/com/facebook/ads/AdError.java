// Stand-in for the Facebook ad SDK that never fills: the error every load reports.
package com.facebook.ads;

public class AdError {
    /** The error every load reports: no ad to show. */
    static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
