/*
 * Wraps a SwipeRefreshLayout around the first ListView child it finds at layout time and watches
 * that list's scrolling. When a user-driven scroll brings the list's last row into view, and no
 * refresh or load is running, it switches into the loading state and then calls the registered
 * listener. Entering the loading state adds a progress footer to the list. The owner must call
 * setLoading(false) when its data arrives; that removes the footer and allows the next load.
 */
package com.zf.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout around a ListView that also loads more: when the user scrolls the list to
 * its last row, onLoadMore() is called once and a footer shows until setLoading(false).
 */
public class Ctrl_SwipeRefreshView extends SwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private ListView listView;
    private View footer;
    private boolean loading;
    private boolean userScrolling;
    private OnLoadMoreListener loadMoreListener;

    public Ctrl_SwipeRefreshView(Context context) {
        this(context, null);
    }

    public Ctrl_SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer row is built once here: a small spinner and text, with 10dp padding scaled by
        // screen density. That same view is then added and removed each time.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(pad, 0, 0, 0);
        row.addView(text);
        footer = row;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    listView.setOnScrollListener(scrollListener);
                    break;
                }
            }
        }
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any state other than idle, such as a touch scroll or a fling, counts as the user
            // scrolling.
            userScrolling = scrollState != SCROLL_STATE_IDLE;
            checkLoadMore();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            checkLoadMore();
        }
    };

    /** Loads more only on the user's own scrolling, so a short first page does not chain loads. */
    private void checkLoadMore() {
        if (userScrolling && !loading && !isRefreshing() && loadMoreListener != null
                && listView.getCount() > 0 && listView.getLastVisiblePosition() == listView.getCount() - 1) {
            // Loading is set before the listener runs, so scroll callbacks caused by adding the
            // footer, or by the listener itself, do not start a second load.
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    public void setLoading(boolean loading) {
        // Repeating the current state does nothing, so the footer is never added twice or removed
        // when it is absent.
        if (this.loading == loading) return;
        this.loading = loading;
        if (listView == null) return;
        if (loading) {
            listView.addFooterView(footer, null, false);
        } else {
            listView.removeFooterView(footer);
        }
    }
}
