// Stand-in for CameraX (androidx.camera), which the registry does not serve: bound use cases reach
// no device camera: they see what CameraScene shows the camera. Only the members that the code calls.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    /**
     * Hands the callback, on the executor, a picture of what the camera sees
     * (CameraScene.picture()). When it sees nothing there is no picture, so the callback is never
     * called.
     */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        ImageProxy picture = CameraScene.picture();
        if (picture != null) {
            executor.execute(() -> callback.onCaptureSuccess(picture));
        }
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setCameraSelector(CameraSelector selector) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
