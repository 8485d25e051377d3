// Stand-in for the Google ad SDK that never fills: listener base class with empty callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Callback names as the app's code overrides them; the stand-in only ever calls onAdFailedToLoad. */
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
