// Stand-in for CameraX (androidx.camera), which the registry does not serve: bound use cases reach
// no device camera: they see what CameraScene shows the camera. Only the members that the code calls.
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new Builder().requireLensFacing(0).build();
    public static final CameraSelector DEFAULT_BACK_CAMERA = new Builder().requireLensFacing(1).build();

    private final int lensFacing;
    private final List<CameraFilter> filters;

    CameraSelector(int lensFacing, List<CameraFilter> filters) {
        this.lensFacing = lensFacing;
        this.filters = filters;
    }

    public Integer getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        private int lensFacing = 1;
        private final List<CameraFilter> filters = new ArrayList<>();

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder addCameraFilter(CameraFilter filter) {
            filters.add(filter);
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing, new ArrayList<>(filters));
        }
    }
}
