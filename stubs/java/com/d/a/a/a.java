// Stand-in for the colour picker library's OK-button listener (no registry serves that library).
package com.d.a.a;

import android.content.DialogInterface;

public interface a {

    /**
     * OK was pressed: the chosen colour and an array holding the dialog's chosen colours.
     */
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
