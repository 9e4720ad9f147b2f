package com.zf.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures itself to the full height of all its rows, so that it can sit inside a
 * ScrollView or another list row without scrolling on its own.
 */
public class Ctrl_MyListView extends ListView {
    public Ctrl_MyListView(Context context) {
        super(context);
    }

    public Ctrl_MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
