// Stand-in for CameraX (androidx.camera), which the registry does not serve: the error a capture
// callback is given. Only the members that the code calls.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
}
