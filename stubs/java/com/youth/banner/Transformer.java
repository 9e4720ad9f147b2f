// Stand-in for Transformer of the Banner library 1.4.x (com.youth.banner): page-turn effects for
// Banner.setBannerAnimation.
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {
    /** The plain slide: pages are left where the pager puts them. */
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(0);
            page.setAlpha(1);
        }
    }
}
