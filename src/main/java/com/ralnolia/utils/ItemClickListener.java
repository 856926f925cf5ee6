/*
 * Callback through which an adapter reports a tapped exam row back to its screen.
 */
package com.ralnolia.utils;

import android.view.View;

import com.ralnolia.model.ExamTipsModel;

/**
 * Tap on an ExamTipsAdapter row; showNote is the flag the adapter was built with.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, boolean showNote, ExamTipsModel model);
}
