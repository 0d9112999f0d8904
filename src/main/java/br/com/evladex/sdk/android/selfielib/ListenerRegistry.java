/*
 * Contract for subscribing and unsubscribing ProgressListener2 instances to progress updates.
 */
package br.com.evladex.sdk.android.selfielib;

public interface ListenerRegistry {
    void addListener(ProgressListener2 listener);

    void removeListener(ProgressListener2 listener);
}
