// Stand-in for part of the colour picker library (no registry serves that library): only the
// wheel type enum its caller passes to the stand-in ColorPickerDialogBuilder, which ignores it.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER
    }
}
