// Stand-in for the compress.FileUtil helper of the customised Matisse fork (com.zhihu.matisse).
package com.zhihu.matisse.compress;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    /** The file at the path, or null for a null or empty path. */
    public static File getFileByPath(String filePath) {
        return StringUtil.isEmpty(filePath) ? null : new File(filePath);
    }
}
