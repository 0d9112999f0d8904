// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the registry does not
// serve. The detector is a simple one over the image's pixels (see FaceFinder). Only the members
// that the code calls.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

public class FaceDetector implements Closeable {
    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /**
     * The faces that FaceFinder finds in the image.
     */
    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            throw new IllegalStateException("FaceDetector is closed");
        }
        return Tasks.forResult(FaceFinder.find(image, options));
    }

    @Override
    public void close() {
        closed = true;
    }
}
