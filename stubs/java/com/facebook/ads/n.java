// Stand-in for the Facebook ad SDK that never fills: the native ads strip, a real but empty View.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class n extends LinearLayout {
    public n(Context context, q manager, o.a type) {
        super(context);
    }
}
