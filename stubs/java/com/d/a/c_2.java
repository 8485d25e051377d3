// Stand-in for the colour picker library's picker view (no registry serves that library): only
// the wheel-type enum its callers name. The stand-in dialog (com.d.a.a.b) draws no wheel.
package com.d.a;

public class c_2 {

    /**
     * Wheel type asked for by the caller.
     */
    public enum a {
        FLOWER
    }
}
