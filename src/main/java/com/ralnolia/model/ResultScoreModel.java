/*
 * Holds a score summary as four strings: a title, the question total, the correct count and a
 * percentage. Because the percentage is text, whoever sets it decides its rounding and whether it
 * carries a % sign.
 */
package com.ralnolia.model;

public class ResultScoreModel {
    private String title;
    private String totalQuestion;
    private String correctAns;
    private String percentage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(String totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public String getCorrectAns() {
        return correctAns;
    }

    public void setCorrectAns(String correctAns) {
        this.correctAns = correctAns;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
