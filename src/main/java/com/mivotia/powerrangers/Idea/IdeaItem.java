/*
 * Holds one more-apps entry as four strings fixed by the constructor; IdeaAdapter shows the name
 * as the row text and passes the logo to the image loader as a uri.
 */
package com.mivotia.powerrangers.Idea;

/**
 * One app of the home screen's more-apps list, as the server sends it.
 */
public class IdeaItem {

    private String name;
    private String logo;
    private String appPackage;
    private String image;

    public IdeaItem(String name, String logo, String appPackage, String image) {
        this.name = name;
        this.logo = logo;
        this.appPackage = appPackage;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
