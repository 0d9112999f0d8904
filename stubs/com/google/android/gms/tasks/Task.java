// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), needed by the
// ML Kit stand-in. That library is served: once the build takes it, this folder goes. Only the
// members that the code calls.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * The outcome of an asynchronous operation; listeners added without an executor run on the main
 * thread.
 */
public abstract class Task<T> {
    public abstract Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener);

    public abstract Task<T> addOnFailureListener(Executor executor, OnFailureListener listener);

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(Tasks.MAIN_THREAD, listener);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(Tasks.MAIN_THREAD, listener);
    }
}
