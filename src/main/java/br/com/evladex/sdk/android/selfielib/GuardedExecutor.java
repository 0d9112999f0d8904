/*
 * Wraps another Executor and drops tasks once the shared cancelled flag is set. Tasks submitted
 * after cancellation never reach the delegate, and tasks already queued on it skip their run.
 */
package br.com.evladex.sdk.android.selfielib;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class GuardedExecutor implements Executor {

    public final Executor delegate;
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public GuardedExecutor(@NonNull Executor delegate) {
        this.delegate = delegate;
    }

    private void runIfActive(Runnable command) {
        if (cancelled.get()) {
            return;
        }
        command.run();
    }

    @Override
    public void execute(@NonNull Runnable command) {
        if (cancelled.get()) {
            return;
        }
        // The flag is checked again when the delegate runs the task, because cancellation can
        // happen between submission and execution.
        delegate.execute(() -> runIfActive(command));
    }
}
