/*
 * Holds one video entry: id, title, image, video, price, description, a payment flag and a product
 * id, each with plain accessors. Price and ids are strings, so the caller formats and compares
 * them as text.
 */
package com.ralnolia.model;

public class VideoListModel {
    private String id;
    private String title;
    private String image;
    private String video;
    private String price;
    private String description;
    /**
     * payment is false until set.
     */
    private boolean payment;
    /**
     * product_id is stored separately from id, and setting one does not change the other.
     */
    private String product_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * image can be set, but this class has no getter for it.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPayment() {
        return payment;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
