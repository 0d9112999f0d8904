/*
 * Callback receiving step progress as a nullable Integer message.
 */
package br.com.evladex.sdk.android.selfielib;

public interface StepListener {
    void onProgress(Integer message);
}
