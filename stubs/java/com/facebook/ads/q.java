// Stand-in for the Facebook ad SDK that never fills: native ads manager whose every load reports
// a failure to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class q {
    private a listener;

    public q(Context context, String placementId, int adCount) {
    }

    /** Sets the listener. */
    public void a(a listener) {
        this.listener = listener;
    }

    /** Load: the listener set when the answer arrives hears a(error). */
    public void a(m.b cacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(AdError.NO_FILL);
                }
            }
        });
    }

    public interface a {
        /** Ads loaded. */
        void a();

        /** Failed. */
        void a(AdError error);
    }
}
