// Stand-in for uCrop's UCropView (com.yalantis.ucrop, in the app's fork with getImgView and
// setSavedState): the photo view with the crop overlay on top, both filling this frame.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UCropView extends FrameLayout {
    private final GestureCropImageView mGestureCropImageView;
    private final OverlayView mOverlayView;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        mGestureCropImageView = new GestureCropImageView(context);
        mGestureCropImageView.setPadding(padding, padding, padding, padding);
        mOverlayView = new OverlayView(context);
        mOverlayView.setPadding(padding, padding, padding, padding);
        mGestureCropImageView.setOverlayView(mOverlayView);
        mOverlayView.setCropImageView(mGestureCropImageView);
        addView(mGestureCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GestureCropImageView getCropImageView() {
        return mGestureCropImageView;
    }

    public OverlayView getOverlayView() {
        return mOverlayView;
    }

    /** The view that shows the photo. */
    public ImageView getImgView() {
        return mGestureCropImageView;
    }

    /** Puts the crop frame where an earlier crop had it. */
    public void setSavedState(RectF cropRect) {
        mOverlayView.setSavedCropRect(cropRect);
    }
}
