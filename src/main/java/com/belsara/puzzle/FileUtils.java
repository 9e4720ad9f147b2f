package com.belsara.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.xiaopo.flying.puzzle.PuzzleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files for saved pictures, under the public Pictures folder, and saving a puzzle view as a JPEG.
 */
public class FileUtils {

    /**
     * A file named fileName in Pictures/folder; the folder is created when missing. Null when the
     * folder can't be made.
     */
    public static File getNewFile(Context context, String folder, String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, fileName);
    }

    /**
     * Draws the view into a bitmap, writes it to file as a JPEG of that quality and asks the media
     * scanner to add it to the gallery. The callback gets the file's Uri and the JPEG as a base64
     * data URL, or onFailed when the file is null, the view has no size or writing fails. Runs on
     * the calling thread.
     */
    public static void savePuzzle(PuzzleView view, File file, int quality, Callback callback) {
        if (file == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            callback.onFailed();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no transparency: the gaps between pieces come out white
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        boolean encoded = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        bitmap.recycle();
        if (!encoded) {
            callback.onFailed();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        } catch (IOException e) {
            callback.onFailed();
            return;
        }
        MediaScannerConnection.scanFile(view.getContext(), new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        callback.onSuccess(Uri.fromFile(file),
                "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
    }
}
