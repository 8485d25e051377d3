// Stand-in for the Facebook ad SDK that never fills: what every ad passes to its listener.
package com.facebook.ads;

public interface Ad {
}
