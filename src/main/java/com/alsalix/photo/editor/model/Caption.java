/*
 * Mutable holder pairing caption text with a visibility flag, both set at construction.
 */
package com.alsalix.photo.editor.model;

public class Caption {
    public String text;
    public boolean visible;

    public Caption(String text, boolean visible) {
        this.text = text;
        this.visible = visible;
    }
}
