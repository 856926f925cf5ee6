/*
 * Holds five text values for one entry: a name, a question total, a count kept under currect_ans,
 * a title and a time; the counts are strings, so any arithmetic needs parsing first.
 */
package com.ralnolia.model;

public class LeaderBoardModel {
    private String name;
    private String total_question;
    private String currect_ans;
    private String title;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal_question() {
        return total_question;
    }

    public void setTotal_question(String total_question) {
        this.total_question = total_question;
    }

    /**
     * currect_ans and title can be set but have no getter here.
     */
    public void setCurrect_ans(String currect_ans) {
        this.currect_ans = currect_ans;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
