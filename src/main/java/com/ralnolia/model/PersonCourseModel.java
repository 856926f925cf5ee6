/*
 * Holds one course entry as seven strings: id, course name, start and end dates, time, price and
 * address, each with a setter. The dates, time and price stay text in whatever form the caller
 * stores.
 */
package com.ralnolia.model;

public class PersonCourseModel {
    private String id;
    private String course_name;
    private String start_date;
    private String end_date;
    private String time;
    private String price;
    private String address;

    /**
     * id and time are set but not returned by this class.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Price is text, so any currency sign or number format comes from the caller.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
