// Stand-in for Matisse's PathUtils (com.zhihu.matisse fork): the file path behind a picked Uri.
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Matisse's PathUtils returns null when no path is found, but this stub falls back to a copy in
 * the app cache. A media document of a type other than video is looked up in the images table.
 * Apart from a raw: id, a Downloads document is not resolved by its numeric id here, so such
 * documents also end up as cache copies.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * The path of the file behind the Uri. A Uri whose provider names no readable file (a cloud
     * photo, for instance) is copied into the cache folder "picked" and that copy's path returned.
     * Null when the Uri can't be read at all.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                if (id.length == 2 && "primary".equalsIgnoreCase(id[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + id[1];
                }
            } else if ("com.android.providers.media.documents".equals(authority) && id.length == 2) {
                Uri table = "video".equals(id[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                path = queryString(context, table, "_data", "_id=?", new String[]{id[1]});
            } else if (id.length == 2 && "raw".equals(id[0])) {
                path = id[1];
            }
        } else {
            path = queryString(context, uri, "_data", null, null);
        }
        if (path == null || !new File(path).canRead()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    private static String queryString(Context context, Uri uri, String column, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // the provider has no such column
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        File dir = new File(context.getCacheDir(), "picked");
        File file = new File(dir, Integer.toHexString(uri.toString().hashCode()) + "_" + new File(String.valueOf(name)).getName());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
