// Stand-in for CameraX (androidx.camera), which the registry does not serve: bound use cases reach
// no device camera: they see what CameraScene shows the camera. Only the members that the code calls.
package androidx.camera.core;

import android.media.Image;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    Image getImage();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
