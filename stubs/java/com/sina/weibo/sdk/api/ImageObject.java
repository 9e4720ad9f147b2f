// Stand-in for the Weibo SDK 4.x ImageObject (com.sina.weibo.sdk.api.ImageObject): a post's picture.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    /** Nothing is sent to Weibo here, so the picture is not kept. */
    public void setImageObject(Bitmap bitmap) {
    }
}
