// Stand-in for uCrop's TransformImageView (com.yalantis.ucrop): an ImageView that loads a photo
// from a Uri (scaled down to the bitmap size limit, turned upright by its EXIF orientation) and
// draws it through its own Matrix.
package com.yalantis.ucrop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onRotate(float currentAngle);

        void onScale(float currentScale);

        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);
    }

    /** Maps the loaded bitmap onto this view. */
    protected final Matrix mCurrentImageMatrix = new Matrix();
    /** Maps the pixels of the input file onto the loaded bitmap (sampling and EXIF turn). */
    protected final Matrix mFileToBitmap = new Matrix();
    protected Bitmap mBitmap;
    protected Uri mImageInputUri;
    protected Uri mImageOutputUri;
    protected int mFileWidth;
    protected int mFileHeight;
    protected TransformImageListener mTransformImageListener;
    private int mMaxBitmapSize;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final float[] mMatrixValues = new float[9];

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        mTransformImageListener = transformImageListener;
    }

    /** The longest side the shown bitmap may have; 0 or less means the screen's diagonal. */
    public void setMaxBitmapSize(int maxBitmapSize) {
        mMaxBitmapSize = maxBitmapSize;
    }

    /**
     * Loads the photo at inputUri; the crop will be written to outputUri. The listener hears
     * onLoadComplete, or onLoadFailure when the photo can't be read.
     */
    public void setImageUri(@NonNull Uri inputUri, Uri outputUri) {
        mImageInputUri = inputUri;
        mImageOutputUri = outputUri;
        try {
            ContentResolver resolver = getContext().getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(inputUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Not an image: " + inputUri);
            }
            mFileWidth = options.outWidth;
            mFileHeight = options.outHeight;
            int maxSize = mMaxBitmapSize;
            if (maxSize <= 0) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                maxSize = (int) Math.hypot(metrics.widthPixels, metrics.heightPixels);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (mFileWidth / options.inSampleSize > maxSize || mFileHeight / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(inputUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("Can't decode " + inputUri);
            }
            int degrees;
            try (InputStream in = resolver.openInputStream(inputUri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            Matrix turn = new Matrix();
            turn.setRotate(degrees);
            RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            turn.mapRect(turned);
            turn.postTranslate(-turned.left, -turned.top);
            mFileToBitmap.setScale(bitmap.getWidth() / (float) mFileWidth, bitmap.getHeight() / (float) mFileHeight);
            mFileToBitmap.postConcat(turn);
            if (degrees != 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
            }
            mBitmap = bitmap;
            setImageBitmap(bitmap);
            onImageLoaded();
            if (mTransformImageListener != null) {
                mTransformImageListener.onLoadComplete();
            }
        } catch (IOException | RuntimeException e) {
            if (mTransformImageListener != null) {
                mTransformImageListener.onLoadFailure(e);
            }
        }
    }

    /** Called when a new bitmap has been loaded. */
    protected void onImageLoaded() {
        mCurrentImageMatrix.reset();
        invalidate();
    }

    /** Turns the image by the given degrees, added to its current angle, around (px, py). */
    protected void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            mCurrentImageMatrix.postRotate(deltaAngle, px, py);
            invalidate();
            if (mTransformImageListener != null) {
                mTransformImageListener.onRotate(getCurrentAngle());
            }
        }
    }

    public float getCurrentAngle() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        return (float) -Math.toDegrees(Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_X]));
    }

    public float getCurrentScale() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        return (float) Math.hypot(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In MATRIX mode the bitmap is drawn through mCurrentImageMatrix in view coordinates
        // (padding is not added); other scale types draw as a plain ImageView.
        if (getScaleType() == ScaleType.MATRIX && mBitmap != null) {
            canvas.drawBitmap(mBitmap, mCurrentImageMatrix, mBitmapPaint);
        } else {
            super.onDraw(canvas);
        }
    }
}
