// Stand-in for Matisse's OnSelectedListener (com.zhihu.matisse fork): told the picked Uris and
// their file paths.
package com.zhihu.matisse.listener;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList);
}
