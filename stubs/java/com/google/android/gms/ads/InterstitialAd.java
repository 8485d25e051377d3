// Stand-in for the Google ad SDK that never fills: every load reports a failure to its listener
// on the main thread; nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    /** Nothing is loaded, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Starts a load; the listener set when the answer arrives hears onAdFailedToLoad(NO_FILL). */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Never. */
    public boolean isLoaded() {
        return false;
    }

    /** True from a load until its failure is reported. */
    public boolean isLoading() {
        return loading;
    }

    /** Nothing is loaded, so nothing is shown. */
    public void show() {
    }
}
