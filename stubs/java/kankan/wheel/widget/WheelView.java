// Stand-in for WheelView of the android-wheel widget (kankan.wheel.widget): a vertical list of
// visibleItems rows with the current item in the middle row. Dragging scrolls it and a tap on a
// row picks that row; the new current item is announced to the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * android-wheel's WheelView lays out the adapter's item views and flings with momentum, but this
 * stub draws only each item's getItemText, and a release snaps straight to the nearest row with no
 * fling. It has no cyclic mode and no scrolling or clicking listeners.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    /** How far the rows are dragged from their rest place; positive shows earlier items. */
    private float mScrollOffset;
    private float mDownY;
    private float mLastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFF333333);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mItemHeight = Math.round(textSize * 2.4f);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mAdapter = viewAdapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1));
        mScrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Makes the item current; an index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        mScrollOffset = 0;
        invalidate();
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float textCenter = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        int reach = mVisibleItems / 2 + 1 + (int) Math.abs(mScrollOffset / mItemHeight);
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int i = -reach; i <= reach; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            float y = centerY + i * mItemHeight + mScrollOffset;
            float distance = Math.min(1, Math.abs(y - centerY) / (mItemHeight * (mVisibleItems / 2f + 0.5f)));
            mTextPaint.setAlpha(Math.round(255 * (1 - 0.7f * distance)));
            CharSequence text = TextUtils.ellipsize(mAdapter.getItemText(index), mTextPaint, width, TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), getPaddingLeft() + width / 2, y - textCenter, mTextPaint);
        }
        canvas.restore();
        canvas.drawLine(getPaddingLeft(), centerY - mItemHeight / 2f, getWidth() - getPaddingRight(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(getPaddingLeft(), centerY + mItemHeight / 2f, getWidth() - getPaddingRight(), centerY + mItemHeight / 2f, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mScrollOffset += event.getY() - mLastY;
                mLastY = event.getY();
                mScrollOffset = Math.max(-(getItemsCount() - 1 - mCurrentItem) * mItemHeight,
                        Math.min(mCurrentItem * mItemHeight, mScrollOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int target;
                // In android-wheel a tap only reaches the clicking listeners, but here it makes
                // the tapped row current and tells the changing listeners. For example, with
                // 40-pixel rows, a tap 85 pixels below the centre gives round(2.125) = 2 rows
                // down.
                if (Math.abs(event.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    target = mCurrentItem + Math.round((event.getY() - centerY) / mItemHeight);
                } else {
                    target = mCurrentItem - Math.round(mScrollOffset / mItemHeight);
                }
                setCurrentItem(Math.max(0, Math.min(getItemsCount() - 1, target)));
                return true;
            case MotionEvent.ACTION_CANCEL:
                mScrollOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
