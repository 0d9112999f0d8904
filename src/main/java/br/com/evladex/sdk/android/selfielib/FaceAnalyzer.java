/*
 * Runs ML Kit face detection on camera frames and turns the first face found into a guidance
 * message on a SelfieView. detectInImage first works out frame-to-view scale factors and then
 * starts the detector. onSuccess counts frames and faces and passes the first face to
 * updateFeedback. updateFeedback scales the bounding box and runs checks for position, head turn,
 * size and open eyes, which pick a single string resource. The view passed in must be a
 * SelfieView, since it is cast to one everywhere.
 */
package br.com.evladex.sdk.android.selfielib;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.List;
import java.util.Locale;

public class FaceAnalyzer extends ImageSaver<List<Face>> {

    public final SelfieCallback view;
    public SelfieSerializable faceSettings;
    public SelfieSession config;
    /**
     * Frame-to-view scale factors, recomputed in each detectInImage and read by updateFeedback;
     * they are 1 until the first frame.
     */
    public float scaleX = 1;
    public float scaleY = 1;
    /**
     * frameCount grows on each successful detection; faceCount holds the face total of the latest
     * one.
     */
    public int frameCount;
    public int faceCount;
    public final FaceDetector detector;
    /**
     * Size factor used by the size checks when proximity is not PERTO; PERTO uses 1.0 instead.
     */
    public float faceRatio = 0.8f;

    /**
     * Marks the shared processing state cancelled and the analyzer stopped, clears files, cancels
     * the cleaner and closes the detector, which cannot process frames afterwards.
     */
    public void release() {
        processingState.cancelled.set(true);
        onStopned = true;
        clearFiles();
        cleaner.cancel();
        detector.close();
    }

    /**
     * Checks run in a fixed order and the first one that fails picks the message: horizontal
     * margin, head yaw, vertical margin, face too small, face too large, then eyes. Every failing
     * branch also calls resetMessage before setMessageResId.
     */
    public final void updateFeedback(@Nullable Face face) {
        View selfieView = (br.com.evladex.sdk.android.selfielib.views.SelfieView) view;
        int[] viewSize = new int[]{selfieView.getWidth(), selfieView.getHeight()};
        int width = viewSize[0];
        int height = viewSize[1];
        // Box edges are rebuilt in view pixels from the scaled centre plus or minus half the
        // scaled width and height.
        float left = face.getBoundingBox().centerX() * scaleX - (face.getBoundingBox().width() * scaleX / 2);
        float top = face.getBoundingBox().centerY() * scaleY - (face.getBoundingBox().height() * scaleY / 2);
        float rigth = face.getBoundingBox().centerX() * scaleX + (face.getBoundingBox().width() * scaleX / 2);
        float bottom = face.getBoundingBox().centerY() * scaleY + (face.getBoundingBox().height() * scaleY / 2);
        int msg = R.string.evladex_selfie_aguardando_o_rosto;
        // Face width as a fraction of view width; this local shadows the field, which the size
        // checks reach through this.faceRatio.
        double faceRatio = (rigth - left) / width;

        faceSettings.getClass();
        // The margin is a quarter of the width left outside a 60% band: for a 1000-pixel view,
        // (1000 - 600) / 4 = 100, so the face must lie between x = 100 and x = 900.
        if (left < (width - width * 0.6f) / 4 || rigth > width - (double) ((width - width * 0.6f) / 4)) {
            msg = R.string.evladex_selfie_centralize_o_rosto;
            ((br.com.evladex.sdk.android.selfielib.views.SelfieView) view).resetMessage();
        } else {
            faceSettings.getClass();
            // Yaw is cast to int before abs, so 10.9 degrees becomes 10 and passes, while 11
            // fails.
            if (Math.abs((int) face.getHeadEulerAngleY()) > 10) {
                msg = R.string.evladex_selfie_alinhe_o_rosto;
                ((br.com.evladex.sdk.android.selfielib.views.SelfieView) view).resetMessage();
            } else if (top < (height - height * 0.6f) / 4 || bottom > height - (double) ((height - height * 0.6f) / 4)) {
                msg = R.string.evladex_selfie_centralize_o_rosto;
                ((br.com.evladex.sdk.android.selfielib.views.SelfieView) view).resetMessage();
            } else if (faceRatio < 0.5f * (config.proximity == Proximity.PERTO ? 1.0f : this.faceRatio)) {
                msg = R.string.evladex_selfie_aproxime_o_aparelho;
                ((br.com.evladex.sdk.android.selfielib.views.SelfieView) view).resetMessage();
            } else if (faceRatio > (config.proximity == Proximity.PERTO ? 1.0f : this.faceRatio) * 0.6f) {
                msg = R.string.evladex_selfie_afaste_o_aparelho;
                ((br.com.evladex.sdk.android.selfielib.views.SelfieView) view).resetMessage();
            } else {
                faceSettings.getClass();
                boolean eyesOpen = true;
                // The eye check only runs when it is enabled and not skipped
                if (!config.skipEyeCheck && config.eyesCheck) {
                    Float rightEyeOpenProb = face.getRightEyeOpenProbability();
                    Float leftEyeOpenProb = face.getLeftEyeOpenProbability();
                    // Both eyes need an open probability of at least 0.40. Without the check,
                    // or when a probability is unavailable, eyesOpen stays true.
                    eyesOpen = rightEyeOpenProb == null || leftEyeOpenProb == null
                            || (rightEyeOpenProb >= 0.40f && leftEyeOpenProb >= 0.40f);
                }
                // Only this outcome, where every check has passed, skips resetMessage.
                if (eyesOpen) {
                    msg = R.string.evladex_selfie_aguarde_um_instante;
                } else {
                    msg = R.string.evladex_selfie_mantenha_os_olhos_abertos;
                    ((br.com.evladex.sdk.android.selfielib.views.SelfieView) view).resetMessage();
                }
            }
        }
        ((br.com.evladex.sdk.android.selfielib.views.SelfieView) view).setMessageResId(msg);
    }

    /**
     * Scales the frame to the view, so that updateFeedback compares face and view in one measure.
     */
    @Override
    public Task<List<Face>> detectInImage(InputImage image) {
        View selfieView = (br.com.evladex.sdk.android.selfielib.views.SelfieView) view;
        // A rotation of 90 or 270 degrees swaps frame width and height: a 640x480 frame at 90
        // degrees on a 1080-pixel-wide view gives scaleX = 1080 / 480 = 2.25.
        boolean turned = image.getRotationDegrees() % 180 != 0;
        scaleX = (float) selfieView.getWidth() / (turned ? image.getHeight() : image.getWidth());
        scaleY = (float) selfieView.getHeight() / (turned ? image.getWidth() : image.getHeight());
        return detector.process(image);
    }

    @Override
    public void onSuccess(List<Face> faces) {
        frameCount++;
        faceCount = faces.size();
        // An empty list shows the waiting message; otherwise only faces.get(0) drives the
        // feedback.
        if (faces.isEmpty()) {
            ((br.com.evladex.sdk.android.selfielib.views.SelfieView) view).setMessageResId(R.string.evladex_selfie_aguardando_o_rosto);
        } else {
            updateFeedback(faces.get(0));
        }
    }

    public FaceAnalyzer(Context context, SelfieCallback view, SelfieSession config) {
        super(context);
        this.view = view;

        // Classification and accurate mode are requested only while config.isCompleted() is false.
        // Without classification ML Kit returns null eye probabilities, which the eye check treats
        // as open.
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setClassificationMode(config.isCompleted() ? FaceDetectorOptions.CLASSIFICATION_MODE_NONE : FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setPerformanceMode(config.isCompleted() ? FaceDetectorOptions.PERFORMANCE_MODE_FAST : FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .build();
        faceSettings = config.getTimer();
        this.config = config;
        detector = FaceDetection.getClient(options);
    }

    public static void logFaceDetails(final Face face) {
        if (face != null) {
            face.getBoundingBox().flattenToString();
            face.getHeadEulerAngleX();
            face.getHeadEulerAngleY();
            face.getHeadEulerAngleZ();

            int[] landMarkTypes = new int[]{
                    FaceLandmark.MOUTH_BOTTOM,
                    FaceLandmark.MOUTH_RIGHT,
                    FaceLandmark.MOUTH_LEFT,
                    FaceLandmark.RIGHT_EYE,
                    FaceLandmark.LEFT_EYE,
                    FaceLandmark.RIGHT_EAR,
                    FaceLandmark.LEFT_EAR,
                    FaceLandmark.RIGHT_CHEEK,
                    FaceLandmark.LEFT_CHEEK,
                    FaceLandmark.NOSE_BASE
            };
            String[] landMarkNames = new String[]{
                    "MOUTH_BOTTOM", "MOUTH_RIGHT", "MOUTH_LEFT", "RIGHT_EYE", "LEFT_EYE",
                    "RIGHT_EAR", "LEFT_EAR", "RIGHT_CHEEK", "LEFT_CHEEK", "NOSE_BASE"
            };

            // landMarkTypes[i] pairs with landMarkNames[i], so both arrays must keep the same
            // order and length.
            for (int i = 0; i < landMarkTypes.length; i++) {
                FaceLandmark landmark = face.getLandmark(landMarkTypes[i]);
                if (landmark == null) {
                    String name = landMarkNames[i];
                } else {
                    PointF landmarkPosition = landmark.getPosition();
                    String.format(Locale.US, "x: %f , y: %f", landmarkPosition.x, landmarkPosition.y);
                    String name = landMarkNames[i];
                }
            }

            face.getLeftEyeOpenProbability();
            face.getRightEyeOpenProbability();
            face.getSmilingProbability();
            face.getTrackingId();
        }
    }
}
