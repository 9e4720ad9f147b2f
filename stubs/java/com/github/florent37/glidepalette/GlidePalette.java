// Stand-in for GlidePalette (com.github.florent37.glidepalette.GlidePalette): a Glide request
// listener that, when the picture is ready, picks a colour from it with androidx.palette and
// paints the given view's background with it.
package com.github.florent37.glidepalette;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

public class GlidePalette implements RequestListener<Drawable> {
    /** Indexed by profile: VIBRANT, VIBRANT_DARK, VIBRANT_LIGHT, MUTED, MUTED_DARK, MUTED_LIGHT. */
    private static final Target[] PROFILES = {Target.VIBRANT, Target.DARK_VIBRANT, Target.LIGHT_VIBRANT,
            Target.MUTED, Target.DARK_MUTED, Target.LIGHT_MUTED};
    private static final long CROSSFADE_MS = 300;

    private Target target = Target.VIBRANT;
    private View background;
    private boolean crossfade;

    private GlidePalette() {
    }

    /** The url names the picture for the caller; the colour is taken from the loaded bitmap. */
    public static GlidePalette with(String url) {
        return new GlidePalette();
    }

    public GlidePalette use(int profile) {
        if (profile >= 0 && profile < PROFILES.length) {
            target = PROFILES[profile];
        }
        return this;
    }

    public GlidePalette intoBackground(View view) {
        background = view;
        return this;
    }

    public GlidePalette crossfade(boolean crossfade) {
        this.crossfade = crossfade;
        return this;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> glideTarget,
                                boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> glideTarget,
                                   DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = toBitmap(resource);
        if (background != null && bitmap != null) {
            // A palette is generated on every load here, while the library keeps generated
            // palettes in a cache keyed by the url given to with; this stub stores none.
            Palette.Swatch swatch = Palette.from(bitmap).generate().getSwatchForTarget(target);
            if (swatch != null) {
                paint(swatch.getRgb());
            }
        }
        return false;
    }

    private void paint(int color) {
        Drawable current = background.getBackground();
        if (crossfade && current instanceof ColorDrawable) {
            ObjectAnimator.ofArgb(background, "backgroundColor", ((ColorDrawable) current).getColor(), color)
                    .setDuration(CROSSFADE_MS)
                    .start();
        } else {
            background.setBackgroundColor(color);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
