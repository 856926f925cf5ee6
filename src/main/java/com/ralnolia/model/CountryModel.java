/*
 * Holds one country's id and name, filled by Gson from the JSON keys id and country_name.
 */
package com.ralnolia.model;

/**
 * A country as get_country lists it (Gson).
 */
public class CountryModel {
    private String id;
    private String country_name;

    public String getId() {
        return id;
    }

    public String getCountry_name() {
        return country_name;
    }
}
