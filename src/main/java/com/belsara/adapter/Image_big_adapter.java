/*
 * Pages through image URLs at full size, one zoomable view per page. instantiateItem builds a page
 * and adds it to the container, and destroyItem removes it. A confirmed single tap on any page
 * finishes the hosting activity.
 */
package com.belsara.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zf.ctrl.TouchImageView;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 大图浏览: one zoomable page per URL, a tap closes the screen
 */

public class Image_big_adapter extends PagerAdapter {
    private List<String> data;
    private Context mcontext;

    public Image_big_adapter(Context context, List<String> data) {
        this.data = data;
        this.mcontext = context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a page matches only its own
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page gets a new view; nothing is recycled between pages.
        TouchImageView imageView = new TouchImageView(mcontext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RequestOptions requestOptions = new RequestOptions()
                .fitCenter()
                .placeholder(R.mipmap.default_photo)
                .error(R.mipmap.default_photo);
        // fitCenter shows the whole picture before any zoom.
        Glide.with(mcontext).load(data.get(position)).apply(requestOptions).into(imageView);
        // TouchImageView keeps every touch for zooming, so a single tap is picked out here;
        // returning false leaves the touches to the view
        final GestureDetector tapDetector = new GestureDetector(mcontext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed tap waits out the double-tap window, so a double tap used for
                // zooming does not close the screen. With a context that is not an Activity, the
                // tap is consumed and nothing happens.
                if (mcontext instanceof Activity) {
                    ((Activity) mcontext).finish();
                }
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                return false;
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pairs with addView in instantiateItem, so pages the pager lets go leave the container.
        container.removeView((View) object);
    }
}
