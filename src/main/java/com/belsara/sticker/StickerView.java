/*
 * Keeps a list of stickers and draws them over the child views, with a border and corner handles
 * on the selected one unless locked. onInterceptTouchEvent claims a down that lands on a handle or
 * sticker, and onTouchEvent takes the touch from there. At ACTION_DOWN it records a snapshot of
 * the selected sticker: its matrix, its mapped centre, and the finger's distance and angle from
 * that centre. Each move rebuilds the matrix from that snapshot. A drag does this itself. A handle
 * passes the touch to its StickerIconEvent, and the zoom handle calls back into
 * zoomAndRotateCurrentSticker, which therefore depends on the down having run first. Callers learn
 * about changes through OnStickerOperationListener.
 */
package com.belsara.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zf.photoprint.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FrameLayout whose children (the background photo) are drawn first and the stickers over them.
 * Unless locked: a tap selects a sticker (a border and its handle icons show), a drag moves it,
 * the handles delete it or scale and turn it. Constrained keeps a sticker's centre on the view.
 */
public class StickerView extends FrameLayout {

    /**
     * Only the shown code calls added, touched-down, clicked, drag-finished, zoom-finished and
     * deleted. At ACTION_UP the choice between clicked and drag-finished depends on whether the
     * finger ever passed the touch slop.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);
    }

    private static final String TAG = "StickerView";
    /**
     * NONE means no sticker touch is in progress, so later events of the gesture go to
     * FrameLayout. DRAG moves currentSticker. ICON forwards events to touchedIcon's event.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ICON = 2;

    /**
     * The list is in drawing order, so the last sticker is painted on top, and findSticker
     * searches from the end so that the topmost sticker wins a hit.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Each icon sits on the corner of the selected sticker given by its gravity, used as a corner
     * index 0-3.
     */
    private List<BitmapStickerIcon> icons;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 12 dp in pixels: at density 2 it is 24 px. It is the drawn radius, while hit-testing
     * uses a radius √2 times larger.
     */
    private final float iconRadius;
    /**
     * A finger that stays within this many pixels of its down point counts as a click, not a drag.
     */
    private final int touchSlop;
    /**
     * When set, the border and handles are hidden, interception stops and touches go straight to
     * FrameLayout.
     */
    private boolean locked;
    private boolean constrained;
    private Sticker currentSticker;
    private OnStickerOperationListener listener;

    // state of the touch in progress
    private int mode = MODE_NONE;
    private BitmapStickerIcon touchedIcon;
    /**
     * Each move restarts from this matrix and applies the total offset since the down, so small
     * per-event errors never build up.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * downDistance and downAngle are measured from downCenter and are the reference values for the
     * zoom handle's scale and rotation.
     */
    private float downX, downY, downDistance, downAngle;
    private boolean moved;
    private PointF downCenter = new PointF();

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(density);
        iconPaint.setColor(Color.parseColor("#99000000"));
        BitmapStickerIcon delete = new BitmapStickerIcon(
                ContextCompat.getDrawable(context, R.mipmap.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        delete.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoom = new BitmapStickerIcon(
                ContextCompat.getDrawable(context, R.mipmap.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTTOM);
        zoom.setIconEvent(new ZoomIconEvent());
        // The default list holds only these two handles. setIcons swaps in a whole new list.
        icons = Arrays.asList(delete, zoom);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Puts the sticker in the middle of the view, shrunk if it is larger than the view, and selects it. */
    public void addSticker(final Sticker sticker) {
        // Before the first layout the size is zero, so the call is posted to retry later. The
        // sticker is neither added nor selected until a retry finds a real size.
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    addSticker(sticker);
                }
            });
            return;
        }
        // The sticker is shrunk to fit 80% of the view and never enlarged. For a 1000×800 view and
        // a 2000×500 sticker: 800/2000 = 0.4 and 640/500 = 1.28, so the scale is 0.4.
        float scale = Math.min(1f, Math.min(getWidth() * 0.8f / sticker.getWidth(), getHeight() * 0.8f / sticker.getHeight()));
        Matrix m = sticker.getMatrix();
        // setScale throws away any transform the sticker already had.
        m.setScale(scale, scale);
        // This centres the scaled sticker. Continuing the example, it becomes 800×200, so the
        // offset is ((1000-800)/2, (800-200)/2) = (100, 300).
        m.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        // The sticker is appended, so it draws above every existing sticker.
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (listener != null) listener.onStickerAdded(sticker);
    }

    /** Puts the sticker in the place of the selected one, centred where it was, at its scale and angle. */
    public void replace(Sticker sticker) {
        // With nothing selected the call does nothing, and the new sticker is not added either.
        if (currentSticker == null) return;
        PointF oldCenter = currentSticker.getMappedCenter();
        sticker.getMatrix().set(currentSticker.getMatrix());
        PointF newCenter = sticker.getMappedCenter();
        // Copying the matrix alone would misplace a sticker of a different size. With identity, a
        // 200×100 old sticker has its centre at (100,50) and a 100×100 new one at (50,50), so the
        // new one is shifted by (50,0).
        sticker.getMatrix().postTranslate(oldCenter.x - newCenter.x, oldCenter.y - newCenter.y);
        // The new sticker takes the old one's slot, keeping its place in the stacking order.
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
    }

    /**
     * Unlike removeCurrentSticker, this calls no listener method.
     */
    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    /**
     * The listener is told after the sticker has left the list and the selection has been cleared.
     */
    void removeCurrentSticker() {
        Sticker removed = currentSticker;
        if (removed == null) return;
        stickers.remove(removed);
        currentSticker = null;
        invalidate();
        if (listener != null) listener.onStickerDeleted(removed);
    }

    /** Renders the view (background photo and stickers, without border and handles) to a JPEG. */
    public void save(File file) {
        // The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Sticker selected = currentSticker;
        // Clearing the selection for the synchronous draw keeps the border and handles out of the
        // image. It is restored straight after.
        currentSticker = null;
        draw(new Canvas(bitmap));
        currentSticker = selected;
        // JPEG has no alpha and is written at quality 100. A write failure is only logged, so the
        // caller gets no error back.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save failed: " + file, e);
        } finally {
            bitmap.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the stickers land on top of the photo.
        super.dispatchDraw(canvas);
        for (Sticker s : stickers) {
            s.draw(canvas);
        }
        if (currentSticker != null && !locked) {
            float[] c = currentSticker.getMappedCorners();
            // drawLines takes four floats per segment. The pairs join corners 0-1, 1-3, 3-2 and
            // 2-0, so 0 and 3 are diagonal, as are 1 and 2.
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                    c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                int g = icon.getGravity();
                icon.draw(canvas, c[2 * g], c[2 * g + 1], iconRadius, iconPaint);
            }
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) return null;
        float[] c = currentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            int g = icon.getGravity();
            float dx = x - c[2 * g], dy = y - c[2 * g + 1];
            // Squared distances avoid a square root. The test is dx²+dy² ≤ 2r², so with r = 24 px
            // a touch up to about 33.9 px from the corner hits.
            if (dx * dx + dy * dy <= iconRadius * iconRadius * 2) return icon;
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down is judged. Once it is claimed, the rest of the gesture comes to
        // onTouchEvent. A down elsewhere leaves the children to handle it.
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This covers a locked view, and the rest of a gesture whose down landed on bare photo,
        // since mode stayed NONE.
        if (locked || (mode == MODE_NONE && event.getActionMasked() != MotionEvent.ACTION_DOWN)) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before stickers, so a handle wins even where it overlaps
                // another sticker.
                touchedIcon = findIcon(x, y);
                if (touchedIcon != null) {
                    mode = MODE_ICON;
                } else {
                    Sticker hit = findSticker(x, y);
                    if (hit == null) {
                        // a touch on the bare photo drops the selection and counts as a click on the view
                        mode = MODE_NONE;
                        currentSticker = null;
                        invalidate();
                        return super.onTouchEvent(event);
                    }
                    mode = MODE_DRAG;
                    currentSticker = hit;
                    // This is called before the down snapshot below is taken.
                    if (listener != null) listener.onStickerTouchedDown(hit);
                }
                downX = x;
                downY = y;
                moved = false;
                downMatrix.set(currentSticker.getMatrix());
                // In ICON mode currentSticker cannot be null here, because findIcon only returns
                // an icon when a sticker is selected.
                downCenter = currentSticker.getMappedCenter();
                downDistance = distance(downCenter, x, y);
                downAngle = angle(downCenter, x, y);
                // The icon's handler runs after the snapshot, so it can rely on the down fields.
                if (mode == MODE_ICON && touchedIcon.getIconEvent() != null) {
                    touchedIcon.getIconEvent().onActionDown(this, event);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once set, moved stays true for the rest of the gesture, even if the finger
                // returns to its start.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) moved = true;
                if (mode == MODE_DRAG && currentSticker != null) {
                    Matrix m = currentSticker.getMatrix();
                    m.set(downMatrix);
                    // With a down at (100,100) and the finger now at (130,90), the snapshot is
                    // shifted by (30,-10).
                    m.postTranslate(x - downX, y - downY);
                    // The clamp is applied after the translation, so the sticker stops at the edge
                    // while the finger carries on.
                    if (constrained) constrainCenter(currentSticker);
                    invalidate();
                } else if (mode == MODE_ICON && touchedIcon.getIconEvent() != null) {
                    touchedIcon.getIconEvent().onActionMove(this, event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Without a listener a drag ends silently, but the state is still reset below.
                if (mode == MODE_DRAG && currentSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        listener.onStickerClicked(currentSticker);
                    }
                } else if (mode == MODE_ICON && touchedIcon.getIconEvent() != null) {
                    touchedIcon.getIconEvent().onActionUp(this, event);
                }
                // This reset makes any stray later events fall through to FrameLayout until the
                // next down.
                mode = MODE_NONE;
                touchedIcon = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel sends no callbacks and leaves the sticker where the last move put it.
                mode = MODE_NONE;
                touchedIcon = null;
                return true;
        }
        return true;
    }

    /** Scales and turns the selected sticker about its centre by how the finger moved from where it went down. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        // downDistance is zero only when the down was exactly on the centre. Returning here avoids
        // dividing by zero.
        if (currentSticker == null || downDistance == 0) return;
        // If the finger went down 100 px from the centre and is now 150 px away, the scale is 1.5.
        float scale = distance(downCenter, event.getX(), event.getY()) / downDistance;
        Matrix m = currentSticker.getMatrix();
        m.set(downMatrix);
        m.postScale(scale, scale, downCenter.x, downCenter.y);
        // atan2 gives -180..180. A jump from 170 to -170 yields -340, which turns the same way as
        // +20, so wrapping does no harm.
        m.postRotate(angle(downCenter, event.getX(), event.getY()) - downAngle, downCenter.x, downCenter.y);
        invalidate();
    }

    void zoomFinished() {
        if (currentSticker != null && listener != null) listener.onStickerZoomFinished(currentSticker);
    }

    /** Moves the sticker back so that its centre stays on the view. */
    private void constrainCenter(Sticker sticker) {
        PointF c = sticker.getMappedCenter();
        // In a 1000 px wide view, a centre at x = -40 gives dx = 40 and one at 1030 gives -30.
        // Centres already inside give 0.
        float dx = c.x < 0 ? -c.x : c.x > getWidth() ? getWidth() - c.x : 0;
        float dy = c.y < 0 ? -c.y : c.y > getHeight() ? getHeight() - c.y : 0;
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(PointF p, float x, float y) {
        return (float) Math.hypot(x - p.x, y - p.y);
    }

    private static float angle(PointF p, float x, float y) {
        // View y grows downwards, so a rising angle means clockwise on screen, matching the sign
        // postRotate uses.
        return (float) Math.toDegrees(Math.atan2(y - p.y, x - p.x));
    }
}
