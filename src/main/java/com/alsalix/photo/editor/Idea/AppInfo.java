package com.alsalix.photo.editor.Idea;

/**
 * One app of the more-apps list: the JSON fields name, logo, package and image.
 */
public class AppInfo {
    private String name;
    private String logo;
    private String packageName;
    private String image;

    public AppInfo(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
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
