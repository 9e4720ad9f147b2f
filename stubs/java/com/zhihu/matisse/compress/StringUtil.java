// Stand-in for the compress.StringUtil helper of the customised Matisse fork (com.zhihu.matisse).
package com.zhihu.matisse.compress;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
