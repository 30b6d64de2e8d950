// Stand-in for the QQ SDK's listener (the QQ SDK is not served): only what RnTpLoginActivity calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
