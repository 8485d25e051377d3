// Stand-in for the Facebook ad SDK that never fills: interstitial whose every load reports a
// failure to its listener on the main thread; nothing is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements Ad {
    private i listener;
    private boolean destroyed;

    public h(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(i listener) {
        this.listener = listener;
    }

    /** Load: the listener set when the answer arrives hears a(ad, error). */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.a(h.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Destroy: no callback reaches the listener afterwards. */
    public void b() {
        destroyed = true;
    }

    /** Show: nothing is loaded, so nothing is shown. */
    public void c() {
    }
}
