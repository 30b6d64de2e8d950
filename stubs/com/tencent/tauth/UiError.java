// Stand-in for the QQ SDK's error (the QQ SDK is not served): only what RnTpLoginActivity reads.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
