package br.com.evladex.sdk.android.selfielib;

/**
 * Receives the percentage that a network task publishes.
 */
public interface ProgressListener {
    void onProgress(int progress);
}
