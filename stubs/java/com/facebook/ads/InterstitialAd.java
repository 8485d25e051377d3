// Stand-in for the Facebook ad SDK that never fills: interstitial whose every load reports a
// failure to its listener on the main thread; nothing is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean destroyed;

    /**
     * The context and placement id are dropped here, while the SDK's interstitial keeps them to
     * request its ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** The listener set when the answer arrives hears onError. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** No callback reaches the listener afterwards. */
    public void destroy() {
        destroyed = true;
    }

    /** Nothing is loaded, so nothing is shown. */
    public void show() {
    }
}
