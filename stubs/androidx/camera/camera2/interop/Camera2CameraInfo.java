// Stand-in for CameraX's camera2 interop (androidx.camera.camera2), which the registry does not
// serve: no camera is reached, so a camera has no characteristics to read. Only the members that
// the code calls.
package androidx.camera.camera2.interop;

import android.hardware.camera2.CameraCharacteristics;
import androidx.camera.core.CameraInfo;

public final class Camera2CameraInfo {
    private Camera2CameraInfo() {
    }

    public static Camera2CameraInfo from(CameraInfo cameraInfo) {
        return new Camera2CameraInfo();
    }

    public <T> T getCameraCharacteristic(CameraCharacteristics.Key<T> key) {
        return null;
    }
}
