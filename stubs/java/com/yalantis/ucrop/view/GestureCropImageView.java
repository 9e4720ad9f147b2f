// Stand-in for uCrop's GestureCropImageView (com.yalantis.ucrop, in the app's fork with
// setSavedState and getCropRect). A plain Matrix-driven view: one finger moves the photo under the
// crop frame, the photo is kept covering the frame, it turns by postRotate, and cropAndSaveImage
// cuts the frame's area out of the input file and writes it to the output Uri.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GestureCropImageView extends TransformImageView {
    private final RectF mCropRect = new RectF();
    private OverlayView mOverlayView;
    private float mTargetAspectRatio;
    private float mMaxScaleMultiplier = 10f;
    private long mImageToWrapCropBoundsAnimDuration;
    private int mMaxResultImageSizeX;
    private int mMaxResultImageSizeY;
    private boolean mRotateEnabled = true;
    private boolean mScaleEnabled = true;
    private float[] mSavedMatrixValues;
    private RectF mSavedCropRect;
    private boolean mPlaced;
    private float mLastX;
    private float mLastY;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setOverlayView(OverlayView overlayView) {
        mOverlayView = overlayView;
    }

    /**
     * The flag is only stored, because this stub has no two-finger rotation; uCrop's
     * GestureCropImageView offers that gesture and this switches it off.
     */
    public void setRotateEnabled(boolean rotateEnabled) {
        mRotateEnabled = rotateEnabled;
    }

    /**
     * The flag is only stored, because this stub has no pinch or double-tap zoom; uCrop offers
     * both and this switches them off.
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        mScaleEnabled = scaleEnabled;
    }

    /**
     * The value is stored but no zoom cap is applied here, whereas uCrop limits the zoom to the
     * fitted scale times this multiplier.
     */
    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        mMaxScaleMultiplier = maxScaleMultiplier;
    }

    /**
     * The duration is ignored because the photo snaps back at once here, whereas uCrop animates
     * the snap over this time.
     */
    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        mImageToWrapCropBoundsAnimDuration = duration;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    /** Width / height of the crop frame; 0 or less takes the photo's own ratio. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        float ratio = targetAspectRatio;
        if (ratio <= 0 && mBitmap != null) {
            ratio = mBitmap.getWidth() / (float) mBitmap.getHeight();
        }
        if (mOverlayView != null) {
            mOverlayView.setTargetAspectRatio(ratio);
        }
    }

    /**
     * Restores an earlier crop: the image matrix is used instead of the centred fit when the frame
     * comes out where it was (the given rect).
     */
    public void setSavedState(float[] imageMatrixValues, RectF cropRect) {
        mSavedMatrixValues = imageMatrixValues != null && imageMatrixValues.length == 9 ? imageMatrixValues.clone() : null;
        mSavedCropRect = cropRect != null ? new RectF(cropRect) : null;
    }

    /** The crop frame, in this view's coordinates. */
    public RectF getCropRect() {
        return new RectF(mCropRect);
    }

    /** Moving the photo into the frame happens at once, so no animation is ever running. */
    public void cancelAllAnimations() {
    }

    /** Scales and moves the photo just enough to cover the crop frame again. */
    public void setImageToWrapCropBounds(boolean animate) {
        // The animate flag is ignored here, whereas uCrop animates the move when it is true.
        if (mBitmap != null && !mCropRect.isEmpty() && getScaleType() == ScaleType.MATRIX) {
            wrapCropBounds();
        }
    }

    /** Turns the photo by the given degrees (added to its angle) around the frame's centre. */
    public void postRotate(float deltaAngle) {
        postRotate(deltaAngle, mCropRect.centerX(), mCropRect.centerY());
    }

    @Override
    protected void onImageLoaded() {
        super.onImageLoaded();
        mPlaced = false;
        if (mTargetAspectRatio <= 0) {
            setTargetAspectRatio(mTargetAspectRatio);
        }
        placeImage();
    }

    /** The overlay's frame moved: the photo follows it. */
    void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        placeImage();
    }

    private void placeImage() {
        if (mBitmap == null || mCropRect.isEmpty()) {
            return;
        }
        if (!mPlaced) {
            mPlaced = true;
            if (mSavedMatrixValues != null && mSavedCropRect != null
                    && Math.abs(mSavedCropRect.left - mCropRect.left) < 1 && Math.abs(mSavedCropRect.top - mCropRect.top) < 1
                    && Math.abs(mSavedCropRect.width() - mCropRect.width()) < 1 && Math.abs(mSavedCropRect.height() - mCropRect.height()) < 1) {
                mCurrentImageMatrix.setValues(mSavedMatrixValues);
            } else {
                float scale = Math.max(mCropRect.width() / mBitmap.getWidth(), mCropRect.height() / mBitmap.getHeight());
                mCurrentImageMatrix.setScale(scale, scale);
                mCurrentImageMatrix.postTranslate(mCropRect.centerX() - mBitmap.getWidth() * scale / 2,
                        mCropRect.centerY() - mBitmap.getHeight() * scale / 2);
            }
            mSavedMatrixValues = null;
        }
        wrapCropBounds();
    }

    private void wrapCropBounds() {
        Matrix inverse = new Matrix();
        if (!mCurrentImageMatrix.invert(inverse)) {
            return;
        }
        // The frame's corners in bitmap pixels must all lie on the bitmap.
        RectF extent = frameInBitmap(inverse);
        float grow = Math.max(extent.width() / mBitmap.getWidth(), extent.height() / mBitmap.getHeight());
        if (grow > 1) {
            mCurrentImageMatrix.postScale(grow, grow, mCropRect.centerX(), mCropRect.centerY());
            mCurrentImageMatrix.invert(inverse);
            extent = frameInBitmap(inverse);
        }
        float dx = extent.left < 0 ? -extent.left : extent.right > mBitmap.getWidth() ? mBitmap.getWidth() - extent.right : 0;
        float dy = extent.top < 0 ? -extent.top : extent.bottom > mBitmap.getHeight() ? mBitmap.getHeight() - extent.bottom : 0;
        float[] shift = {-dx, -dy};
        mCurrentImageMatrix.mapVectors(shift);
        mCurrentImageMatrix.postTranslate(shift[0], shift[1]);
        invalidate();
        if (mTransformImageListener != null) {
            mTransformImageListener.onScale(getCurrentScale());
        }
    }

    private RectF frameInBitmap(Matrix viewToBitmap) {
        float[] corners = {mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.top,
                mCropRect.right, mCropRect.bottom, mCropRect.left, mCropRect.bottom};
        viewToBitmap.mapPoints(corners);
        RectF extent = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            extent.union(corners[i], corners[i + 1]);
        }
        return extent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || getScaleType() != ScaleType.MATRIX) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentImageMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setImageToWrapCropBounds(true);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Cuts the frame's area out of the input file at its own resolution (down to the maximum
     * result size), turned as shown, and writes it to the output Uri in the given format.
     */
    public void cropAndSaveImage(@NonNull Bitmap.CompressFormat compressFormat, int compressQuality,
                                 @NonNull BitmapCropCallback cropCallback) {
        // uCrop crops and writes the file in a background task and calls back later, but this stub
        // decodes, draws and writes on the calling thread and calls back before returning.
        if (mBitmap == null || mCropRect.isEmpty() || mImageOutputUri == null) {
            cropCallback.onCropFailure(new IllegalStateException("No image to crop"));
            return;
        }
        setImageToWrapCropBounds(false);
        try {
            Matrix fileToView = new Matrix(mFileToBitmap);
            fileToView.postConcat(mCurrentImageMatrix);
            Matrix viewToFile = new Matrix();
            fileToView.invert(viewToFile);
            RectF inFile = frameInBitmap(viewToFile);
            Rect region = new Rect((int) Math.floor(inFile.left), (int) Math.floor(inFile.top),
                    (int) Math.ceil(inFile.right), (int) Math.ceil(inFile.bottom));
            if (!region.intersect(0, 0, mFileWidth, mFileHeight)) {
                throw new IllegalStateException("The frame is off the image");
            }
            float[] unit = {1, 0};
            fileToView.mapVectors(unit);
            float viewPerFilePixel = (float) Math.hypot(unit[0], unit[1]);
            float width = mCropRect.width() / viewPerFilePixel;
            float height = mCropRect.height() / viewPerFilePixel;
            float shrink = 1;
            if (mMaxResultImageSizeX > 0 && mMaxResultImageSizeY > 0) {
                shrink = Math.min(1, Math.min(mMaxResultImageSizeX / width, mMaxResultImageSizeY / height));
            }
            int outWidth = Math.max(1, Math.round(width * shrink));
            int outHeight = Math.max(1, Math.round(height * shrink));

            // The source is the file's area under the frame; a format the region decoder can't
            // read falls back to the shown bitmap.
            Bitmap source = null;
            Matrix sourceToView = new Matrix();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (options.inSampleSize * 2 <= 1 / shrink) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContext().getContentResolver().openInputStream(mImageInputUri)) {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                source = decoder.decodeRegion(region, options);
                decoder.recycle();
            } catch (IOException e) {
                source = null;
            }
            if (source != null) {
                sourceToView.setScale(region.width() / (float) source.getWidth(), region.height() / (float) source.getHeight());
                sourceToView.postTranslate(region.left, region.top);
                sourceToView.postConcat(fileToView);
            } else {
                source = mBitmap;
                sourceToView.set(mCurrentImageMatrix);
            }
            Matrix sourceToOut = new Matrix(sourceToView);
            sourceToOut.postTranslate(-mCropRect.left, -mCropRect.top);
            sourceToOut.postScale(outWidth / mCropRect.width(), outHeight / mCropRect.height());
            Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            if (compressFormat == Bitmap.CompressFormat.JPEG) {
                canvas.drawColor(Color.WHITE);
            }
            canvas.drawBitmap(source, sourceToOut, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            try (OutputStream os = getContext().getContentResolver().openOutputStream(mImageOutputUri)) {
                if (os == null || !out.compress(compressFormat, compressQuality, os)) {
                    throw new IOException("Can't write " + mImageOutputUri);
                }
            } finally {
                out.recycle();
                if (source != mBitmap) {
                    source.recycle();
                }
            }
            float[] values = new float[9];
            mCurrentImageMatrix.getValues(values);
            cropCallback.onBitmapCropped(mImageOutputUri, region.left, region.top, outWidth, outHeight,
                    values, new RectF(mCropRect));
        } catch (IOException | RuntimeException e) {
            cropCallback.onCropFailure(e);
        }
    }
}
