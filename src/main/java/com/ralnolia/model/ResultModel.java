/*
 * Holds one answered question filled through setters: the question, its serial number, up to five
 * option texts and a display colour for each option, plus ids, the selected and correct answers
 * and a created date. ResultListAdapter reads only the question, s_no, option texts and colours;
 * of the other values, only selected_ans and ans have getters here.
 */
package com.ralnolia.model;

import android.graphics.Color;

/**
 * One answered question of a quiz result; each option carries the colour it is shown in.
 */
public class ResultModel {
    private String id;
    private String user_id;
    private String quiz_id;
    private String question_id;
    /**
     * selected_ans and ans start empty rather than null, so their getters return a non-null string
     * until a setter stores null.
     */
    private String selected_ans = "";
    private String ans = "";
    private String stringvalue;
    private String created_date;
    private String question;
    /**
     * A null s_no makes ResultListAdapter show the question without a number prefix.
     */
    private String s_no;
    /**
     * Options left null or set empty are hidden by ResultListAdapter, so a question may show fewer
     * than five.
     */
    private String ans1;
    private String ans2;
    private String ans3;
    private String ans4;
    private String ans5;
    /**
     * Colours are ARGB ints from android.graphics.Color and every option starts black, so only the
     * options whose colour a caller changes stand out; after setAnsTwoColor(Color.RED), only the
     * second option differs.
     */
    private int ansOneColor = Color.BLACK;
    private int ansTwoColor = Color.BLACK;
    private int ansThreeColor = Color.BLACK;
    private int ansFourColor = Color.BLACK;
    private int ansFiveColor = Color.BLACK;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getSelected_ans() {
        return selected_ans;
    }

    public void setSelected_ans(String selected_ans) {
        this.selected_ans = selected_ans;
    }

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

    public void setStringvalue(String stringvalue) {
        this.stringvalue = stringvalue;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getS_no() {
        return s_no;
    }

    public void setS_no(String s_no) {
        this.s_no = s_no;
    }

    public String getAns1() {
        return ans1;
    }

    public void setAns1(String ans1) {
        this.ans1 = ans1;
    }

    public String getAns2() {
        return ans2;
    }

    public void setAns2(String ans2) {
        this.ans2 = ans2;
    }

    public String getAns3() {
        return ans3;
    }

    public void setAns3(String ans3) {
        this.ans3 = ans3;
    }

    public String getAns4() {
        return ans4;
    }

    public void setAns4(String ans4) {
        this.ans4 = ans4;
    }

    public String getAns5() {
        return ans5;
    }

    public void setAns5(String ans5) {
        this.ans5 = ans5;
    }

    public int getAnsOneColor() {
        return ansOneColor;
    }

    /**
     * The colour setters take any colour int, and ResultListAdapter applies it to the option text
     * as it is.
     */
    public void setAnsOneColor(int ansOneColor) {
        this.ansOneColor = ansOneColor;
    }

    public int getAnsTwoColor() {
        return ansTwoColor;
    }

    public void setAnsTwoColor(int ansTwoColor) {
        this.ansTwoColor = ansTwoColor;
    }

    public int getAnsThreeColor() {
        return ansThreeColor;
    }

    public void setAnsThreeColor(int ansThreeColor) {
        this.ansThreeColor = ansThreeColor;
    }

    public int getAnsFourColor() {
        return ansFourColor;
    }

    public void setAnsFourColor(int ansFourColor) {
        this.ansFourColor = ansFourColor;
    }

    public int getAnsFiveColor() {
        return ansFiveColor;
    }

    public void setAnsFiveColor(int ansFiveColor) {
        this.ansFiveColor = ansFiveColor;
    }
}
