// Stand-in for uCrop's BitmapCropCallback (com.yalantis.ucrop, in the app's fork that also reports
// the image matrix and crop rect): told where the crop was written, or why it failed.
package com.yalantis.ucrop.callback;

import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;

public interface BitmapCropCallback {
    void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight,
                         float[] savedImageMatrixValues, RectF cropRect);

    void onCropFailure(@NonNull Throwable t);
}
