/*
 * Reuses the list screen of MockExamMenuScreen with its own title and request URL, then changes
 * how the result array becomes rows: it parses books instead of exams, and a tap opens a dialog
 * rather than the result screen.
 */
package com.ralnolia.activity;

import android.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnolia.adapter.BookListAdapter;
import com.ralnolia.model.BookListModel;

import java.util.List;

/**
 * Lists the books on the list screen; a tap shows the book's title, description and price.
 */
public class BookListScreen extends MockExamMenuScreen {

    public interface OnClickItemListener {
        void onItemClick(BookListModel book);
    }

    @Override
    protected String title() {
        return "Books";
    }

    @Override
    protected String listUrl() {
        return "https://www.clinic-portal.example/webservice/getbook";
    }

    /**
     * The base onCreate calls this with the result array only when the reply's status was true;
     * tapping a book with description Intro and price 9.99 shows Intro, a blank line and Price:
     * £9.99.
     */
    @Override
    protected void showList(String result) {
        List<BookListModel> books = new Gson().fromJson(result, new TypeToken<List<BookListModel>>() {
        }.getType());
        recyclerView.setAdapter(new BookListAdapter(books, this, new OnClickItemListener() {
            @Override
            public void onItemClick(BookListModel book) {
                new AlertDialog.Builder(BookListScreen.this)
                        .setTitle(book.getTitle())
                        .setMessage(book.getDescription() + "\n\nPrice: £" + book.getPrice())
                        .setPositiveButton("OK", null)
                        .show();
            }
        }));
    }
}
