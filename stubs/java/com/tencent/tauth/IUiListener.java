// Stand-in for the QQ Connect SDK's IUiListener (com.tencent.tauth.IUiListener): hears the
// outcome of a QQ sign-in, user-info or share call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
