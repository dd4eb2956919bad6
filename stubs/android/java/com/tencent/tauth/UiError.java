// Stand-in for the QQ open SDK (com.tencent.tauth). The real SDK is not served by any registry
// here, so this class keeps only what LoginActivity uses.
package com.tencent.tauth;

/**
 * A failed QQ SDK call.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
