/*
 * Page animation for a ViewPager in which the leaving page turns about its top-left corner and
 * fades while the entering page holds still.
 */
package com.ralnolia.Transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The leaving page swings down from its top-left corner and fades while the next one stays in
 * place underneath.
 */
public class HingeTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Cancels the pager's own sliding so that only the rotation and the fade move a page; at
        // -0.5 the page is turned 45 degrees and half faded.
        page.setTranslationX(-position * page.getWidth());
        page.setPivotX(0);
        page.setPivotY(0);
        if (position < -1 || position > 1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setRotation(90 * Math.abs(position));
            page.setAlpha(1 - Math.abs(position));
        } else {
            page.setRotation(0);
            page.setAlpha(1);
        }
    }
}
