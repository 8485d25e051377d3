package com.alsalix.photo.editor.model;

public class Tag {
    /**
     * Starts null, because the only constructor is the implicit no-argument one.
     */
    public String label;
    // Whether the tag is selected.
    public boolean selected = false;
}
