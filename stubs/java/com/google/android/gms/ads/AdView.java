// Stand-in for the Google ad SDK that never fills: a real but empty banner View; every load
// reports a failure to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    private AdListener adListener;
    private boolean loading;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** Nothing is loaded, so the unit id and size are not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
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
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** True from loadAd until its failure is reported. */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Empty here, while the SDK's pause and resume hold and restart the banner's refreshing and
     * other work.
     */
    public void resume() {
    }

    public void pause() {
    }

    /** No callback reaches the listener afterwards. */
    public void destroy() {
        destroyed = true;
    }
}
