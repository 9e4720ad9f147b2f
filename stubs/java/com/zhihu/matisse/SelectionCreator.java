// Stand-in for Matisse's SelectionCreator (com.zhihu.matisse, a customised fork with order, price,
// crop and earlier-selection setters). The setters keep their values; forResult hands the picking
// to Android's own picker, and maxSelectable and the filters are applied to its answer by
// Matisse.obtainResultToItems.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CropImageView;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Through forResult and Matisse.obtainResultToItems, only the mime types, maxSelectable, the
 * filters and the listener change what happens here. The other setters just hold their values, so
 * capture, counting, crop, prices and orientation, which Matisse's own grid acts on, have no
 * effect in this stub.
 */
public final class SelectionCreator {
    private final Matisse mMatisse;
    final Set<MimeType> mMimeTypes;
    final boolean mMediaTypeExclusive;
    Context mContext;
    boolean mShowSingleMediaType;
    boolean mCountable;
    boolean mCapture;
    CaptureStrategy mCaptureStrategy;
    int mMaxSelectable = 1;
    int mOrderType;
    boolean mLimitPhotoCount;
    boolean mShowPrice;
    double mSinglePrice;
    double mFreePrice;
    boolean mCrop;
    CropImageView.Style mCropStyle = CropImageView.Style.RECTANGLE;
    boolean mCropSaveRectangle;
    final List<Filter> mFilters = new ArrayList<>();
    int mGridExpectedSize;
    int mOrientation;
    boolean mOriginalEnable;
    int mMaxOriginalSize;
    float mThumbnailScale = 0.5f;
    GlideEngine mImageEngine;
    OnSelectedListener mOnSelectedListener;
    List<Item> mSelCollection;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
        mMediaTypeExclusive = mediaTypeExclusive;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        mShowSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        mCountable = countable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        mCapture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        mCaptureStrategy = captureStrategy;
        return this;
    }

    /**
     * Matisse throws IllegalArgumentException for a value below one, but this stub keeps any
     * value, and obtainResultToItems then reads zero or less as no limit.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator setOrderType(int orderType) {
        mOrderType = orderType;
        return this;
    }

    public SelectionCreator setLimiPhotoCount(boolean limit) {
        mLimitPhotoCount = limit;
        return this;
    }

    public SelectionCreator setIsShowPrice(boolean showPrice) {
        mShowPrice = showPrice;
        return this;
    }

    public SelectionCreator setSinglePrice(double singlePrice) {
        mSinglePrice = singlePrice;
        return this;
    }

    public SelectionCreator setFreePrice(double freePrice) {
        mFreePrice = freePrice;
        return this;
    }

    public SelectionCreator isCrop(boolean crop) {
        mCrop = crop;
        return this;
    }

    public SelectionCreator cropStyle(CropImageView.Style style) {
        mCropStyle = style;
        return this;
    }

    public SelectionCreator isCropSaveRectangle(boolean saveRectangle) {
        mCropSaveRectangle = saveRectangle;
        return this;
    }

    /**
     * A null filter is skipped here, whereas Matisse throws IllegalArgumentException for it.
     */
    public SelectionCreator addFilter(Filter filter) {
        if (filter != null) {
            mFilters.add(filter);
        }
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        mGridExpectedSize = size;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        mOriginalEnable = enable;
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        mMaxOriginalSize = size;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        mThumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
        return this;
    }

    /** The earlier selection. Android's picker can't show it checked, so a pick starts empty. */
    public SelectionCreator setSelCollection(List<Item> items) {
        mSelCollection = items;
        return this;
    }

    /** Opens Android's picker; its answer comes to the activity's onActivityResult with this request code. */
    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        mContext = activity.getApplicationContext();
        Matisse.sLastSelection = this;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1);
        String[] types = new String[mMimeTypes.size()];
        boolean imagesOnly = true;
        int i = 0;
        for (MimeType type : mMimeTypes) {
            types[i++] = type.toString();
            imagesOnly &= type.toString().startsWith("image/");
        }
        if (imagesOnly) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
