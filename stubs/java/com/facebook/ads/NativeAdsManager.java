// Stand-in for the Facebook ad SDK that never fills: native ads manager whose every load reports
// a failure to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private Listener listener;

    /**
     * The placement id and ad count are dropped here, while the SDK's manager requests up to that
     * many ads.
     */
    public NativeAdsManager(Context context, String placementId, int adCount) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The listener set when the answer arrives hears onAdError. */
    public void loadAds(NativeAd.MediaCacheFlag cacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
