/*
 * Mutable holder pairing a title with an enabled flag, both set at construction.
 */
package com.alsalix.photo.editor.model;

public class Note {
    public String title;
    public boolean enabled;

    public Note(String title, boolean enabled) {
        this.title = title;
        this.enabled = enabled;
    }
}
