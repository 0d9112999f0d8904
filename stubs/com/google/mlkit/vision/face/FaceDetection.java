// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the registry does not
// serve. The detector is a simple one over the image's pixels (see FaceFinder). Only the members
// that the code calls.
package com.google.mlkit.vision.face;

public class FaceDetection {
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
