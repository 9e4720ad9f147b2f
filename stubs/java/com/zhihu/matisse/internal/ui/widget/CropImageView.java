// Stand-in for the crop widget of the customised Matisse fork (com.zhihu.matisse); the app only
// names its frame style.
package com.zhihu.matisse.internal.ui.widget;

public final class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }

    private CropImageView() {
    }
}
