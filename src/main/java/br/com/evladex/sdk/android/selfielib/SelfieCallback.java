/*
 * Callback that receives an ErrorData when an error is reported.
 */
package br.com.evladex.sdk.android.selfielib;

public interface SelfieCallback {
    void onError(ErrorData error);
}
