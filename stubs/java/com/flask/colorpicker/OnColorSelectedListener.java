// Stand-in for the colour picker library's "colour selected" listener (no registry serves that
// library).
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    /**
     * Called when the user picks a colour in the dialog.
     */
    void onColorSelected(int selectedColor);
}
