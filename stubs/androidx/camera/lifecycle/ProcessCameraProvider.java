// Stand-in for CameraX (androidx.camera), which the registry does not serve: bound use cases reach
// no device camera; an ImageAnalysis receives frames of what CameraScene shows the camera.
package androidx.camera.lifecycle;

import android.content.Context;

import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraScene;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final long FRAME_MILLIS = 100;
    private final List<UseCase> bound = new ArrayList<>();

    /**
     * The provider is ready at once: its future is already done.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        final ProcessCameraProvider provider = new ProcessCameraProvider();
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return provider;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return provider;
            }
        };
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                streamFrames(owner, (ImageAnalysis) useCase);
            }
        }
        return () -> SCENE_CAMERA;
    }

    /** The one camera: it sees the CameraScene, upright (sensor rotation 0). */
    private static final CameraInfo SCENE_CAMERA = () -> 0;

    public List<CameraInfo> getAvailableCameraInfos() {
        return Collections.singletonList(SCENE_CAMERA);
    }

    /**
     * While the analysis is bound and its owner lives, hands it a frame of what the camera sees
     * (CameraScene) every FRAME_MILLIS on the main thread.
     */
    private void streamFrames(LifecycleOwner owner, ImageAnalysis analysis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!bound.contains(analysis) || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                ImageProxy frame = CameraScene.frame();
                if (frame != null) {
                    analysis.deliver(frame);
                }
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }, FRAME_MILLIS);
    }

    public void unbindAll() {
        bound.clear();
    }
}
