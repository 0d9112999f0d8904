package br.com.evladex.sdk.android.selfielib;

import android.content.Context;

import androidx.camera.core.ImageProxy;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.Timer;

/**
 * Runs the camera's analysis frames through a detector, one at a time: a frame that arrives
 * while another is in detection is dropped. Results reach the subclass on the main thread through
 * processingState, which stops delivering once the analyzer is released.
 */
public abstract class ImageSaver<T> implements SelfieCallbackMarker {
    public final Context context;
    public final GuardedExecutor processingState;
    /**
     * release() cancels it; nothing is scheduled on it here.
     */
    public final Timer cleaner = new Timer(true);
    public boolean onStopned = false;
    public ImageProxy current;

    public ImageSaver(Context context) {
        this.context = context;
        this.processingState = new GuardedExecutor(ContextCompat.getMainExecutor(context));
    }

    public abstract Task<T> detectInImage(InputImage image);

    public abstract void onSuccess(T result);

    public synchronized void save(ImageProxy frame) {
        if (onStopned || current != null) {
            frame.close();
            return;
        }
        current = frame;
        InputImage image = InputImage.fromMediaImage(frame.getImage(), frame.getImageInfo().getRotationDegrees());
        detectInImage(image)
                .addOnSuccessListener(processingState, this::onDetected)
                .addOnFailureListener(processingState, e -> clearFiles());
    }

    private void onDetected(T result) {
        clearFiles();
        onSuccess(result);
    }

    /**
     * Closes the frame in detection, so that the camera can deliver the next one.
     */
    public synchronized void clearFiles() {
        if (current != null) {
            current.close();
            current = null;
        }
    }
}
