// Stand-in for CameraX (androidx.camera), which the registry does not serve: no camera is reached,
// so bound use cases receive no frames and no pictures. Only the members that the code calls.
package androidx.camera.core;

public final class CameraSelector {
    private final int lensFacing;

    CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static final class Builder {
        private int lensFacing = 1;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
