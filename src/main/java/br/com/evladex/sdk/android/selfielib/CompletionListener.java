/*
 * Single-method callback with no arguments and no return value.
 */
package br.com.evladex.sdk.android.selfielib;

public interface CompletionListener {
    void onComplete();
}
