/*
 * Holds the name, logo string and package name of one listed app, set once in the constructor and
 * read through getters; the app adapters show the name and load the logo from its string.
 */
package com.alsalix.photo.editor.Idea;

/**
 * One app of the more-apps list: the JSON fields name, logo and package. The callers also hand
 * over the item's image, which no screen shows.
 */
public class AppInfo {
    private String name;
    private String logo;
    private String packageName;

    public AppInfo(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getPackageName() {
        return packageName;
    }
}
