// Stand-in for the colour picker library's "colour changed" listener (no registry serves that
// library).
package com.flask.colorpicker;

public interface OnColorChangedListener {

    /**
     * Called each time the user moves to another colour in the dialog.
     */
    void onColorChanged(int color);
}
