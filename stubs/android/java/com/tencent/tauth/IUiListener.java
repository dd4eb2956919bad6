// Stand-in for the QQ open SDK (com.tencent.tauth). The real SDK is not served by any registry
// here, so this interface keeps only what LoginActivity calls.
package com.tencent.tauth;

/**
 * Answer of a QQ SDK call.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
