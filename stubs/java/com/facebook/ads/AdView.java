// Stand-in for the Facebook ad SDK that never fills: a real but empty banner View; every load
// reports a failure to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
    private AdListener adListener;
    private boolean destroyed;

    /**
     * The placement id and size are dropped here, while the SDK's AdView keeps them to request a
     * banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener set when the answer arrives hears onError. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** No callback reaches the listener afterwards. */
    public void destroy() {
        destroyed = true;
    }
}
