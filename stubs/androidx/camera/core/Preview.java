// Stand-in for CameraX (androidx.camera), which the registry does not serve: bound use cases reach
// no device camera: they see what CameraScene shows the camera. Only the members that the code calls.
package androidx.camera.core;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
