// Stand-in for Matisse (com.zhihu.matisse, a customised fork of the Zhihu Matisse picker). The
// picking itself is handed to Android's own picker (see SelectionCreator.forResult); this class
// turns its answer into Items.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class Matisse {
    /** The settings of the picker started last; its answer is read with them. */
    static SelectionCreator sLastSelection;

    private final WeakReference<Activity> mActivity;

    private Matisse(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    Activity getActivity() {
        return mActivity.get();
    }

    /**
     * The picked images (the result Intent's data or ClipData), each with its size in bytes and
     * its pixel width and height. Items a filter rejects are left out with the filter's message,
     * and no more than maxSelectable are returned. The OnSelectedListener, if set, is told them.
     */
    public static ArrayList<Item> obtainResultToItems(Intent data) {
        ArrayList<Item> items = new ArrayList<>();
        if (data == null) {
            return items;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        SelectionCreator spec = sLastSelection;
        Context context = spec != null ? spec.mContext : null;
        int max = spec != null && spec.mMaxSelectable > 0 ? spec.mMaxSelectable : Integer.MAX_VALUE;
        for (Uri uri : uris) {
            if (items.size() == max) {
                Toast.makeText(context, "最多只能选择" + max + "张", Toast.LENGTH_SHORT).show();
                break;
            }
            Item item = toItem(context, uri);
            String cause = null;
            if (spec != null) {
                for (Filter filter : spec.mFilters) {
                    cause = filter.filter(context, item);
                    if (cause != null) {
                        break;
                    }
                }
            }
            if (cause != null) {
                Toast.makeText(context, cause, Toast.LENGTH_SHORT).show();
            } else {
                items.add(item);
            }
        }
        if (spec != null && spec.mOnSelectedListener != null) {
            List<Uri> uriList = new ArrayList<>();
            List<String> pathList = new ArrayList<>();
            for (Item item : items) {
                uriList.add(item.getContentUri());
                pathList.add(PathUtils.getPath(context, item.getContentUri()));
            }
            spec.mOnSelectedListener.onSelected(uriList, pathList);
        }
        return items;
    }

    private static Item toItem(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (context == null) {
            // the process was restarted while the picker was open
            return new Item(uri, mimeType, -1, 0, 0);
        }
        ContentResolver resolver = context.getContentResolver();
        String type = resolver.getType(uri);
        if (type != null) {
            mimeType = type;
        }
        long size = -1;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            size = new File(uri.getPath()).length();
        } else {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    size = cursor.getLong(0);
                }
            } catch (RuntimeException e) {
                // the provider doesn't tell the size
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            // unreadable: width and height stay unknown
        }
        return new Item(uri, mimeType, size, Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
    }
}
