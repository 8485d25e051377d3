// Stand-in for the Facebook ad SDK that never fills: the native ads strip, a real but empty View.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class NativeAdScrollView extends LinearLayout {
    /**
     * Draws nothing, unlike the SDK's strip, which shows the manager's ads.
     */
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
