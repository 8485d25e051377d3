// Stand-in for part of the colour picker library (no registry serves that library): only the
// style enum its caller passes to the stand-in dialog (com.d.a.a.b), which ignores it.
package com.d.a;

public class c_2 {

    /**
     * Style asked for by the caller.
     */
    public enum a {
        FLOWER
    }
}
