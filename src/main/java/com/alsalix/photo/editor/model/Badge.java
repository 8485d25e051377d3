/*
 * Mutable holder pairing a name with an active flag, both set at construction.
 */
package com.alsalix.photo.editor.model;

public class Badge {
    public String name;
    public boolean active;

    public Badge(String name, boolean active) {
        this.name = name;
        this.active = active;
    }
}
