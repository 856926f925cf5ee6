/*
 * Holds one exam row filled by Gson; getId becomes the quiz id that MockExamMenuScreen passes to
 * ResultScreen.
 */
package com.ralnolia.model;

/**
 * A mock exam or placement test as getmockexam and getplacementtest list it (Gson).
 */
public class ExamTipsModel {
    private String id;
    private String title;
    private String note;
    /**
     * Gson keeps this empty default when price is absent from the JSON.
     */
    private String price = "";
    private boolean payment;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPayment() {
        return payment;
    }
}
