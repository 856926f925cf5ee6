/*
 * Pages through TipsModel messages in a ViewPager, one tips_card per page, with links in the text
 * made clickable. instantiateItem inflates the card, adds it to the container itself and returns
 * the view as the page key. destroyItem removes that same view, and isViewFromObject matches views
 * by identity. The message text also serves as the page title.
 */
package com.ralnolia.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralnolia.R;
import com.ralnolia.model.TipsModel;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<TipsModel> list;

    public CustomPagerAdapter(Context context, ArrayList<TipsModel> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.tips_card, collection, false);
        TextView textView = layout.findViewById(R.id.txtMessage);
        String text = list.get(position).getMessage();
        textView.setText(text);
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        // Linkify.ALL also covers web addresses, and adds links for email addresses and phone
        // numbers.
        Linkify.addLinks(textView, Linkify.ALL);
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by the very view returned from instantiateItem.
        return view == object;
    }


    @Override
    public CharSequence getPageTitle(int position) {

        String customPagerTitle = list.get(position).getMessage();
        return customPagerTitle;
    }

}
