// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), needed by the
// ML Kit stand-in. That library is served: once the build takes it, this folder goes. Only the
// members that the code calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class Tasks {
    static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    /**
     * A task that has already succeeded with the given result.
     */
    public static <T> Task<T> forResult(final T result) {
        return new Task<T>() {
            @Override
            public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
                executor.execute(() -> listener.onSuccess(result));
                return this;
            }

            @Override
            public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
                return this;
            }
        };
    }
}
