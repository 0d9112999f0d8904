/*
 * Decides whether an ML Kit Face sits in an acceptable capture position. The constructor stores
 * the camera object and derives previewWidth and verticalOffset from it. checkFace then reads the
 * eye and nose landmarks and maps the eye coordinates through mirrorX and scaleY. It compares the
 * eye positions and eye spacing against bounds taken from that camera object. Each call that finds
 * all three landmarks also stores the face's probabilities.
 */
package io.unico.sdk.capture;

import android.graphics.PointF;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.ArrayList;
import java.util.List;

public class Environment {
    private final boolean selfie;

    private UnicoCheckCameraImplprepareCamera1 camera;
    private Float smilingProbability = 0f;
    private Float leftEyeOpen = 0.0f;
    private Float rightEyeOpen = 0.0f;
    /**
     * Gains one entry per checkFace call that finds all three landmarks and is never cleared here.
     */
    private List<Float> leftEyeOpens = new ArrayList<>();
    private float noseBaseHeight = 0.0f;
    private float headEulerAngleX = 0.0f;
    private float previewWidth = 0;
    private float faceInterwidth = 1.0f;
    /**
     * Both distance defaults are replaced at the start of every checkFace; with getValue0() = 1000
     * they become 180 and 330.
     */
    private float faceMinDistance =  130.0f;
    private float faceMaxDistance =  240.0f;

    /**
     * One fifth of getValue5() minus getValue6(); for example, 600 and 100 give 100.
     */
    private float verticalOffset = 0.0f;

    public Environment(UnicoCheckCameraImplprepareCamera1 camera, boolean selfie) {
        setCamera(camera);
        // Example: with getValue1() = 1000 and a scale of 2, previewWidth is 250.
        this.previewWidth = camera.getValue1() / 2.0f /
                scaleOf(camera);
        this.selfie = selfie;
        setVerticalOffset(camera);
    }

    // Scale factor supplied by the camera helper.
    private static float scaleOf(UnicoCheckCameraImplprepareCamera1 camera) {
        return ((Float) UnicoCheckCameraImplprepareCamera1.dispatch(new Object[]{camera},
                -5601663, 5601663, System.identityHashCode(camera))).floatValue();
    }

    private void setVerticalOffset(UnicoCheckCameraImplprepareCamera1 unicoCheckCameraImplprepareCamera1) {
        this.verticalOffset = (unicoCheckCameraImplprepareCamera1.getValue5()
                - unicoCheckCameraImplprepareCamera1.getValue6()) / 5.0f;
    }
    
    public float scaleY(float unscaleddata) {
        return unscaleddata * 
                scaleOf(camera);
    }
    
    /**
     * Flips the point horizontally after scaling; with getValue0() = 720, x = 100 and a scale of 2
     * it returns 520.
     */
    public float mirrorX(float unmirroreddata) {
        return camera.getValue0()
                - unmirroreddata *
                scaleOf(camera);
    }

    private void setCamera(UnicoCheckCameraImplprepareCamera1 camera) {
        this.camera = camera;
    }

    public boolean checkFace(Face face) {
        faceMinDistance = camera.getValue0() * 0.18f;
        faceMaxDistance = camera.getValue0() * 0.33f;

        FaceLandmark leftEye = face.getLandmark(FaceLandmark.LEFT_EYE);
        FaceLandmark rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE);
        FaceLandmark noseBase = face.getLandmark(FaceLandmark.NOSE_BASE); 
        // Returns before any field is touched, so a face with a missing landmark leaves the stored
        // probabilities and the list unchanged.
        if (leftEye == null || rightEye == null || noseBase == null) {
            return false;
        }
        PointF leftEyePosition = leftEye.getPosition();
        PointF rightEyePosition = rightEye.getPosition();
        PointF noseBasePosition = noseBase.getPosition();
        this.smilingProbability = face.getSmilingProbability();
        this.leftEyeOpen = face.getLeftEyeOpenProbability();
        this.rightEyeOpen = face.getRightEyeOpenProbability();
        this.leftEyeOpens.add(leftEyeOpen);
        // The eyes are swapped because mirroring flips the horizontal axis, so ML Kit's right eye
        // ends up on the left.
        float cLE_x = mirrorX(rightEyePosition.x);
        float cLE_y = scaleY(rightEyePosition.y);
        float cRE_x = mirrorX(leftEyePosition.x);
        float cRE_y = scaleY(leftEyePosition.y);
        noseBaseHeight = noseBasePosition.y - cLE_y;
        // Dividing by the scale again gives mNX = getValue0()/s − rightEye.x and dNY = rightEye.y,
        // back in landmark units.
        float mNX = cLE_x 
                / scaleOf(camera);
        float mNY = cRE_x 
                / scaleOf(camera);
        float dNY = cLE_y 
                / scaleOf(camera);
        float lNY = cRE_y 
                / scaleOf(camera);
        // Equals |rightEye.x − leftEye.x| × s, because the shared getValue0()/s terms cancel.
        float faceInterWidthY = Math.abs(mNY - mNX) 
                * scaleOf(camera);
        // Branches that hold only a comment fall through to the final return false.
        if (mNX < camera.getValue3()
                || mNY > camera.getValue4()) {
            // eyes beyond the horizontal bounds
        } else if (dNY < camera.getValue6() + this.verticalOffset) {
            // eyes above the upper bound
        } else {
            if (this.selfie) {
                // The check means dNY > 1.2 × previewWidth, so a selfie gets 20% more room; with
                // previewWidth 250 selfies fail above 300 and other captures above 250.
                if (dNY - previewWidth * 0.2D > previewWidth) {
                    return false;
                }
            } else if (dNY > previewWidth) {
                return false;
            } 
            if (faceInterWidthY < faceMinDistance) {
                // eyes too close together: face too far away
            } else if (faceInterWidthY > faceMaxDistance) {
                // eyes too far apart: face too close
            } else if (Math.abs(lNY - dNY) > 30.0F) {
                // eyes not level
            } else {
                // The only path that returns true: bounds, height, spacing and level all pass.
                return true;
            } 
        } 
        return false;
    }
}
