// Stand-in for Matisse's Item (com.zhihu.matisse fork, which adds the pixel width and height): one
// picked image.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Matisse's Item also carries a MediaStore id and a video duration, which this stub lacks; this
 * stub stores the Uri as given, and getContentUri returns it unchanged.
 */
public class Item implements Parcelable {
    public final Uri uri;
    public final String mimeType;
    /** Bytes, or -1 when unknown. */
    public final long size;
    public int width;
    public int height;

    public Item(Uri uri, String mimeType, long size, int width, int height) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    private Item(Parcel source) {
        uri = source.readParcelable(Uri.class.getClassLoader());
        mimeType = source.readString();
        size = source.readLong();
        width = source.readInt();
        height = source.readInt();
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isGif() {
        return "image/gif".equals(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, 0);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
