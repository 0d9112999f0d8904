// Stand-in for CameraX (androidx.camera), which the registry does not serve: no camera is reached,
// so bound use cases receive no frames and no pictures. Only the members that the code calls.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();
}
