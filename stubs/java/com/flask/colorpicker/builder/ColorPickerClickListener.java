// Stand-in for the colour picker library's OK-button listener (no registry serves that library).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    /**
     * OK was pressed: the chosen colour and an array holding the dialog's chosen colours.
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
