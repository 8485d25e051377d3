// Stand-in for the colour picker library's "colour selected" listener (no registry serves that
// library).
package com.d.a;

public interface e {

    /**
     * Called when the user picks a colour in the dialog.
     */
    void a(int selectedColor);
}
