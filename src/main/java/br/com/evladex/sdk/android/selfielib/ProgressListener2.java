package br.com.evladex.sdk.android.selfielib;

/**
 * A screen that shows the flow's progress; registered through ListenerRegistry.
 */
public interface ProgressListener2 {
    void updateProgress(int progress);
}
