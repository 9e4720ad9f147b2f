package com.belsara.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Sticker showing text on a background drawable.
 * Sizing: setRectWidth() decides the box, resizeText() lays the text out in it. Without wrap
 * (plain text) the box is made to fit the text at its maximum size, one line per typed line. With
 * wrap (automatic layout) the box keeps the drawable's own size, the text wraps inside it and
 * resizeText() shrinks the text until it fits.
 */
public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /** The whole sticker, and the part of it the text is laid out in. */
    private final Rect bounds = new Rect();
    private final Rect textRect = new Rect();
    private final int padding;
    private final float minTextSize;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float maxTextSize;
    private boolean wrapContent;
    private StaticLayout layout;

    public TextSticker(Context context) {
        this.context = context;
        padding = (int) dp(8);
        minTextSize = sp(6);
        maxTextSize = sp(24);
        textPaint.setTextSize(maxTextSize);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, context.getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /** Takes its own copy of the drawable's state, so that alpha and tint stay on this sticker. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable.mutate();
        setBounds(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /** Alpha (0-255) of the text. */
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    /** Largest text size, in sp. */
    public void setMaxTextSize(float size) {
        maxTextSize = sp(size);
        textPaint.setTextSize(maxTextSize);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setWrapContent(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }

    public boolean getWrapContent() {
        return wrapContent;
    }

    /** Sets the box: fitted to the text at the maximum size without wrap, the drawable's size with it. */
    public void setRectWidth() {
        if (wrapContent) {
            setBounds(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return;
        }
        textPaint.setTextSize(maxTextSize);
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        int height = newLayout(Math.max(width, 1)).getHeight();
        setBounds(width + 2 * padding, height + 2 * padding);
    }

    private void setBounds(int width, int height) {
        bounds.set(0, 0, width, height);
        textRect.set(padding, padding, width - padding, height - padding);
    }

    /** Lays the text out in the box at the largest size (from the maximum down) whose lines fit. */
    public void resizeText() {
        float size = maxTextSize;
        textPaint.setTextSize(size);
        layout = newLayout(Math.max(textRect.width(), 1));
        while (layout.getHeight() > textRect.height() && size > minTextSize) {
            size = Math.max(minTextSize, size - 1);
            textPaint.setTextSize(size);
            layout = newLayout(Math.max(textRect.width(), 1));
        }
    }

    private StaticLayout newLayout(int width) {
        return new StaticLayout(text, textPaint, width, alignment, 1f, 0f, true);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
        if (layout == null) resizeText();
        canvas.translate(textRect.left, textRect.top + (textRect.height() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return bounds.width();
    }

    @Override
    public int getHeight() {
        return bounds.height();
    }
}
