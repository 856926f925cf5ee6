/*
 * Runs the MockExamMenuScreen flow against the placement test URL with notes turned on.
 */
package com.ralnolia.activity;

/**
 * The placement tests, listed with their notes; a tap opens the placement result.
 */
public class IELTS_Expert extends MockExamMenuScreen {
    @Override
    protected String title() {
        return "IELTS Expert";
    }

    @Override
    protected String listUrl() {
        return "https://www.examprep.example/webservice/getplacementtest";
    }

    /**
     * Turns on notes in the adapter and makes a tap send isFromPlacement as true.
     */
    @Override
    protected boolean showNote() {
        return true;
    }
}
