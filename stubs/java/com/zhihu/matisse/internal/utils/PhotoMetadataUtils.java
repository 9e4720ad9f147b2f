// Stand-in for Matisse's PhotoMetadataUtils (com.zhihu.matisse fork, where shouldRotate is public).
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class PhotoMetadataUtils {
    private PhotoMetadataUtils() {
    }

    /** True when the photo's EXIF orientation turns it by 90 or 270 degrees, so width and height swap. */
    public static boolean shouldRotate(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return false;
            }
            int degrees = new ExifInterface(in).getRotationDegrees();
            return degrees == 90 || degrees == 270;
        } catch (IOException e) {
            return false;
        }
    }
}
