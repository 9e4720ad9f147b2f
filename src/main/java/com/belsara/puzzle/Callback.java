/*
 * Receives either success with a Uri and a base64Url string, or failure.
 */
package com.belsara.puzzle;

import android.net.Uri;

public interface Callback {
    void onSuccess(Uri orgUri, String base64Url);

    void onFailed();
}
