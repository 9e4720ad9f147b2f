// Stand-in for ImageLoader of the Banner library 1.4.x (com.youth.banner): how the banner makes
// an ImageView for a page and shows an image (whatever the app passes: URL, resource id...) in it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
