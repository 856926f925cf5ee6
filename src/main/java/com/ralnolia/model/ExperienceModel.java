/*
 * Holds one option's image URL and button label, filled by Gson from image_url and button_name.
 */
package com.ralnolia.model;

/**
 * A refer option as get_refer_button lists it (Gson).
 */
public class ExperienceModel {
    private String image_url;
    private String button_name;

    public String getImage_url() {
        return image_url;
    }

    public String getButton_name() {
        return button_name;
    }
}
