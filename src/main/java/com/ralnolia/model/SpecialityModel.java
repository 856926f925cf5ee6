/*
 * Holds a speciality's id, name and list of sub-specialities, filled by Gson by field name.
 */
package com.ralnolia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A speciality as the speciality list gives it, with its sub-specialities, none by default (Gson).
 */
public class SpecialityModel {
    private String id;
    private String name;
    /**
     * Gson keeps this empty list when the JSON has no sub_speciality key; getSubSpecialityModels
     * returns the list itself, not a copy.
     */
    private List<SubSpecialityModel> sub_speciality = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubSpecialityModel> getSubSpecialityModels() {
        return sub_speciality;
    }
}
