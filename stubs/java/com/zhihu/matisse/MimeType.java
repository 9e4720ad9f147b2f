// Stand-in for Matisse's MimeType (com.zhihu.matisse, a customised fork of the Zhihu Matisse
// picker): the media types a pick may be restricted to.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp"),
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    THREEGPP("video/3gpp"),
    WEBM("video/webm");

    private final String mMimeTypeName;

    MimeType(String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
