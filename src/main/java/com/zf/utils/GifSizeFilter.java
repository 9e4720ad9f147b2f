package com.zf.utils;

import android.content.Context;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;

/**
 * Picker filter for GIFs: a GIF smaller than the minimum width or height, or larger than the
 * maximum size in bytes, can't be picked. Other images always pass.
 */
public class GifSizeFilter extends Filter {
    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public String filter(Context context, Item item) {
        if (!item.isGif()) {
            return null;
        }
        if (item.width < mMinWidth || item.height < mMinHeight || item.size > mMaxSize) {
            return "GIF图片需至少" + mMinWidth + "x" + mMinHeight + "像素，且不超过" + (mMaxSize / M) + "M";
        }
        return null;
    }
}
