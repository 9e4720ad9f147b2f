// Stand-in for Matisse's Filter (com.zhihu.matisse fork): a rule a picked item must pass, with the
// K and M size units.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.internal.entity.Item;

public abstract class Filter {
    public static final int K = 1024;
    public static final int M = K * K;

    /** Why the item can't be taken, to show the user; null when it passes. */
    public abstract String filter(Context context, Item item);
}
