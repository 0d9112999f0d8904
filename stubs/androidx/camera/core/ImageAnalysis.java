// Stand-in for CameraX (androidx.camera), which the registry does not serve: bound use cases reach
// no device camera; an ImageAnalysis receives frames of what CameraScene shows the camera.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;

    private Executor executor;
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Hands a frame of the camera to the analyzer, on its executor. */
    public void deliver(ImageProxy image) {
        if (analyzer == null) {
            image.close();
            return;
        }
        executor.execute(() -> analyzer.analyze(image));
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private int backpressureStrategy;
        private Size targetResolution;

        public Builder setBackpressureStrategy(int strategy) {
            this.backpressureStrategy = strategy;
            return this;
        }

        /** Frames are YUV_420_888 (the one format here). */
        public Builder setOutputImageFormat(int format) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public Builder setDefaultResolution(Size resolution) {
            return this;
        }

        public Builder setMaxResolution(Size resolution) {
            return this;
        }

        public Builder setCameraSelector(CameraSelector selector) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
