// Stand-in for the colour picker library's "colour changed" listener (no registry serves that
// library).
package com.d.a;

public interface d {

    /**
     * Called each time the user moves to another colour in the dialog.
     */
    void a(int color);
}
