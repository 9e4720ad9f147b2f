package com.zf.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * True when the photo's EXIF orientation turns it by 90 or 270 degrees, so its stored width
     * and height are swapped against the picture as shown. A missing or unreadable file gives false.
     */
    public static boolean shouldRotate(String path) {
        int degree = getExifDegree(path);
        return degree == 90 || degree == 270;
    }

    private static int getExifDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 留白: the whole photo, turned upright by its EXIF orientation, centred on a white canvas of
     * ratioX:ratioY. The photo keeps its pixel size and the canvas grows around it.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap bg2WhiteBitmap(String path, float ratioX, float ratioY) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        int degree = getExifDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            if (rotated != src) {
                src.recycle();
            }
            src = rotated;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int canvasW = w;
        int canvasH = h;
        if (w * ratioY > h * ratioX) {
            // Wider than the ratio: white bands above and below.
            canvasH = Math.round(w * ratioY / ratioX);
        } else {
            // Taller than the ratio: white bands left and right.
            canvasW = Math.round(h * ratioX / ratioY);
        }
        Bitmap out = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, (canvasW - w) / 2f, (canvasH - h) / 2f, null);
        src.recycle();
        return out;
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
