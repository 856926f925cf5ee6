/*
 * Holds one book read from JSON by Gson through its field names; BookListScreen shows the title,
 * description and price, and the price is text printed as given.
 */
package com.ralnolia.model;

/**
 * A book as getbook lists it (Gson).
 */
public class BookListModel {
    private String id;
    private String title;
    private String image;
    private String description;
    private String price;
    private boolean payment;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPayment() {
        return payment;
    }
}
