// Stand-in for the Tencent QQ open SDK: receiver of a sign-in, share or open-API result.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
