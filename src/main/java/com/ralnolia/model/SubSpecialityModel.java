/*
 * Holds one sub-speciality's id and name, placed by Gson in SpecialityModel's sub_speciality list.
 */
package com.ralnolia.model;

/**
 * A sub-speciality inside a speciality of the speciality list (Gson).
 */
public class SubSpecialityModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
