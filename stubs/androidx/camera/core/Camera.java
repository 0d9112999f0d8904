// Stand-in for CameraX (androidx.camera), which the registry does not serve: bound use cases reach
// no device camera: they see what CameraScene shows the camera. Only the members that the code calls.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();
}
