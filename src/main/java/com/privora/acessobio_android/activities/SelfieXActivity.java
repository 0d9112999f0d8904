/*
 * Runs a camera screen that captures a selfie and hands the Base64 image plus capture metrics to
 * the shared CameraXBaseActivity listener. Capture is either automatic, once face detection keeps
 * a face inside an on-screen mask, or manual, by a button. onCreate reads intent extras, starts
 * the camera, builds the overlays and starts a session timer and a capture timer. Each analysed
 * frame reaches setAnalizy, which lays out the mask geometry once, then either sends every third
 * frame through ML Kit face detection or, in manual mode, converts a frame only after a button
 * press. The flags captureScheduled, captureRequested, pendingSend, pictureTaken and isCapturing
 * are shared between the frame path, the timers and the click handler, and they decide when
 * prepareSelfie and sendSelfie run; when the capture timer expires the screen falls back to manual
 * capture, and when the session timer expires the listener is told and the activity finishes.
 */
package com.privora.acessobio_android.activities;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioTrack;
import android.media.Image;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.view.BioMaskSilhouette;
import com.privora.acessobio_android.view.BioMaskView;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import io.unico.sdk.capture.AcessoBioConfigJsonHostInfo;
import io.unico.sdk.capture.AngleSample;
import io.unico.sdk.capture.CameraErrors;
import io.unico.sdk.capture.CaptureListener;
import io.unico.sdk.capture.CaptureMetrics;
import io.unico.sdk.capture.DocumentType;
import io.unico.sdk.capture.Environment;
import io.unico.sdk.capture.FaceMetrics;
import io.unico.sdk.capture.IndexHolder;
import io.unico.sdk.capture.SelfieResult;
import io.unico.sdk.capture.ThemeColors;
import io.unico.sdk.capture.TimeoutTimer;
import io.unico.sdk.capture.UnicoCheckCameraImplprepareCamera1;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import io.unico.sdk.capture.ReflectionCache;

/**
 * Extends CameraXBaseActivity, which supplies previewView, cameraProviderSource,
 * bindCameraUseCases, isLargeScreen and the static listener used throughout this class.
 */
public class SelfieXActivity extends CameraXBaseActivity {
    /**
     * Static state read only by the two decoding helpers: decodeTable feeds decodeName, while
     * encodedChars and decodeKey feed decodeString.
     */
    private static byte[] decodeTable;
    private static int decodeSeed;
    private static long decodeKey;
    private static char[] encodedChars;

    /**
     * Latest frame converted for capture; written in detectFaces or setAnalizy and Base64-encoded
     * by prepareSelfie.
     */
    private Bitmap capturedBitmap;
    private BioMaskSilhouette maskSilhouette;
    /**
     * Set by prepareSelfie in selfie mode so that the next face-detection result decides whether
     * the picture is sent or discarded.
     */
    private boolean pendingSend;
    private boolean showLogo;
    /**
     * Manual capture button, rebuilt by addCaptureButton; it stays null until a button is added,
     * so recordFaceTime and showSelfieError check it before touching it.
     */
    ImageButton onCaptureClick;
    /**
     * Built by initEnvironment from the mask geometry on the first frame; its checkFace tells
     * whether a detected face lies inside the mask.
     */
    private Environment environment;
    /**
     * Session timer: on expiry the listener's timeout callback runs and the activity finishes.
     */
    private DocumentType sessionTimer;
    /**
     * Created only in selfie mode; on expiry the screen switches to manual capture.
     */
    private DocumentType autoCaptureTimer;
    private FaceDetector faceDetector;
    private long timeAut;
    private long captureTimeSeconds;
    private String configuration;
    private ImageProxy imageProxy;
    private ProgressDialog bioLoading;
    ImageView imageViewPreview;
    private BioMaskView bioMaskView;
    private BioMaskView.AcessoBioListener typeSilhouette;
    ImageView imageUnico;
    /**
     * The 1500 ms delay between a face settling inside the mask and the automatic capture; while
     * it is non-null canStart refuses to start another.
     */
    private DocumentType captureDelayTimer;
    RelativeLayout cancelarBtn;
    /**
     * Colour last pushed to the silhouette border; it starts at -1 via resetStatusColor, and the
     * status methods redraw only when the new colour differs from it.
     */
    private Integer lastStatus;
    private View loadingOverlay;
    TextView tvStatus;
    /**
     * Theme colours; a zero from any accessor means no custom colour, and the code then falls back
     * to a resource or to white.
     */
    private ThemeColors cameraState = new ThemeColors();
    /**
     * Passed to imageToBitmap and bindCameraUseCases; readExtras stores the negation of the
     * boolean extra here.
     */
    private boolean isReal = true;
    /**
     * True while face detection drives capture; switchToManualCapture clears it when the capture
     * timer fires.
     */
    private boolean isSelfieCapture = true;
    private boolean autoCapture = true;
    private float rtoCCCCC = 0;
    private float canvasB = 0;
    private boolean recognizedFace = true;
    private float screenWidth = 0;
    private float screenHeight = 0;
    private float scaleFactor = 1;
    private boolean maskCalculated = false;
    private float maskLeft = 0;
    private float maskSideSpan = 0;
    private float maskBottom = 0;
    private float maskTop = 0;
    private float editTextCameraWidth = 160;
    private float initial_height = 240;
    private float density = 2;
    private float previewScale = 0;
    /**
     * Mask percentages: the side value is a share of the frame's short side, height and top are
     * shares of its long side, all used once by layoutMask.
     */
    private float maskSidePercent = 20;
    private float maskHeightPercent = 30;
    private float maskTopPercent = 30;
    /**
     * Set once prepareSelfie has encoded a picture; it stops recordFaceTime from scheduling
     * another capture and is cleared when a pending picture is rejected.
     */
    private boolean pictureTaken = false;
    /**
     * Set by sendSelfie; afterwards setAnalizy ignores frames and showSelfieError returns at once.
     */
    private boolean isCapturing = false;
    /**
     * True while the auto-capture delay runs; detectFaces then converts every processed frame so
     * the latest one is ready when the delay ends.
     */
    private boolean captureScheduled = false;
    /**
     * Set by a button press; the next handled frame is converted and passed to prepareSelfie, then
     * the flag is cleared.
     */
    private boolean captureRequested = false;
    /**
     * Counts frames in selfie mode so that only every third one goes to face detection.
     */
    private int frameCounter = 0;
    private boolean faceSeen = false;
    private boolean frameSeen = false;
    /**
     * Millisecond timestamps used by finishWithResult; firstFrameTime and firstFaceTime are set
     * only once, guarded by frameSeen and faceSeen.
     */
    private long cameraStartTime = 0;
    private long firstFrameTime = 0;
    private long firstFaceTime = 0;
    private long sendTime = 0;
    /**
     * Number of analysed faces with both eyes judged closed, which counts frames rather than
     * blinks.
     */
    private int closedEyesCount = 0;

    /**
     * Head Euler angle samples, one per detected face per analysed frame, each paired with the
     * time it was taken; passed to FaceMetrics when the selfie is sent.
     */
    private ArrayList<AngleSample> headAnglesX = new ArrayList<>();
    private ArrayList<AngleSample> headAnglesZ = new ArrayList<>();
    private ArrayList<AngleSample> headAnglesY = new ArrayList<>();

    static {
        decodeTable = new byte[]{};
        decodeSeed = 162;
        encodedChars = new char[]{};
        decodeKey = 7840077709529890365L;
    }

    /**
     * The order matters: extras must be read before the timers and initViews, which use timeAut,
     * captureTimeSeconds, isSelfieCapture and autoCapture.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_x);
        readExtras();
        // lastStatus must be non-null before the first frame arrives, because recordFaceTime calls
        // equals on it.
        resetStatusColor();
        bindPreview();
        // The camera starts asynchronously, so frames arrive only after the provider listener
        // binds the use cases.
        loadLaunchCamera();
        initViews();
        startSessionTimer();
        startCaptureTimer();
        if (showLogo) {
            insertLogoUnico();
        }
    }

    /**
     * Covers the whole content with an 80% opaque white view while a capture is processed;
     * hideLoading removes it.
     */
    private void showLoading() {
        loadingOverlay = new View(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingOverlay.setLayoutParams(layoutParams);
        loadingOverlay.setBackgroundColor(Color.WHITE);
        loadingOverlay.setAlpha(0.8f);
        addContentView(loadingOverlay, layoutParams);
    }

    /**
     * Removes only the overlay held in loadingOverlay and clears the field, so a second call does
     * nothing.
     */
    private void hideLoading() {
        View overlay = loadingOverlay;
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(loadingOverlay);
            loadingOverlay = null;
        }
    }

    /**
     * Cancels all three timers when the screen leaves view so none fires in the background;
     * onRestart starts new session and capture timers, but not the capture delay.
     */
    @Override
    public void onStop() {
        super.onStop();
        resetState();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        startSessionTimer();
        startCaptureTimer();
    }

    @Override
    public void onBackPressed() {
        // The listener is told first and the timers are cancelled next; finish runs in both
        // branches so the screen closes even if cancelling throws.
        CameraXBaseActivity.listener.onSystemClosedCameraTimeoutSession();
        try {
            resetState();
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Only raises a flag and shows the overlay; the picture itself comes from the next frame that
     * setAnalizy or detectFaces handles.
     */
    private void onCaptureClick(View view) {
        captureRequested = true;
        showLoading();
    }

    /**
     * Dismisses and drops bioLoading only while it is showing; a dialog that exists but is hidden
     * stays in the field.
     */
    private void dismissProgress() {
        ProgressDialog loading = this.bioLoading;
        if (loading != null) {
            if (loading.isShowing()) {
                this.bioLoading.dismiss();
                this.bioLoading = null;
            }
        }
    }

    /**
     * Uses the system display density, so 60 dp at density 3.0 gives 180 px; the cast drops any
     * fraction.
     */
    private static int dpToPixels(int value) {
        return (int) (value * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Replaces any existing mask view with a new one, passing the theme value only when it is
     * non-zero, then raises the status text above the new overlay.
     */
    private void updateMaskListener(BioMaskView.AcessoBioListener maskListener) {
        typeSilhouette = maskListener;

        if (bioMaskView != null) {
            ((ViewGroup) bioMaskView.getParent()).removeView(bioMaskView);
            bioMaskView = null;
        }
        if (cameraState.onSystemChangedTypeCameraTimeoutFaceInference() != 0) {
            bioMaskView = new BioMaskView(this, BioMaskView.AcessoBioListener.onUserClosedCameraManually, this,
                    Integer.valueOf(cameraState.onSystemChangedTypeCameraTimeoutFaceInference()));
        } else {
            bioMaskView = new BioMaskView(this, BioMaskView.AcessoBioListener.onUserClosedCameraManually, this);
        }
        addOverlay(bioMaskView);
        if (tvStatus != null) {
            tvStatus.bringToFront();
        }
    }

    /**
     * Called for each analysed frame. layoutMask runs before any detection so environment exists
     * before onFacesDetected uses it. In selfie mode frames 3, 6, 9 and so on go to detectFaces,
     * which takes over closing them, and the rest are closed here; in manual mode a frame is
     * converted only when captureRequested is set, and each frame is closed here after use.
     */
    @Override
    public void setAnalizy(ImageProxy imageProxy) {
        if (!frameSeen) {
            firstFrameTime = System.currentTimeMillis();
            frameSeen = true;
        }
        layoutMask(imageProxy.getWidth(), imageProxy.getHeight());
        if (!isCapturing) {
            if (isSelfieCapture) {
                // Example: the counter goes 1 and 2 (both closed), 3 (processed and reset to 0),
                // then 1 again.
                if (++frameCounter % 3 == 0) {
                    frameCounter = 0;
                    processMLImage(imageProxy);
                } else {
                    imageProxy.close();
                }
            } else {
                if (captureRequested) {
                    captureRequested = false;
                    capturedBitmap = AcessoBioConfigJsonHostInfo.imageToBitmap(imageProxy.getImage(),
                            imageProxy.getImageInfo().getRotationDegrees(), isReal, this);
                    prepareSelfie();
                }
                imageProxy.close();
            }
        }
    }

    public void processMLImage(ImageProxy imageProxy) {
        detectFaces(imageProxy);
    }

    /**
     * Height and width come from the default display's metrics, recomputed on each call.
     */
    public int getHeightPixels() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public int getWidthPixels() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Replaces any existing logo with one 100 dp narrower than the screen and 40 dp high, placed
     * below the middle: with a 2000 px tall screen y is 972 and the logo's top lands at 972 / 2 +
     * 972 = 1458 px.
     */
    public void insertLogoUnico() {
        View imageLogo = imageUnico;
        if (imageLogo != null) {
            ((ViewGroup) imageLogo.getParent()).removeView(imageUnico);
            imageUnico = null;
        }
        imageUnico = new ImageView(this);
        int width = getWidthPixels() - dpToPixels(100);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, dpToPixels(40));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageUnico.setLayoutParams(layoutParams);
        imageUnico.setPadding(0, dpToPixels(6), 0, dpToPixels(6));
        imageUnico.setImageDrawable(getDrawable(R.drawable.img_unico));
        float y = (getHeightPixels() / 2.0f) - 28;
        imageUnico.setY(y / 2.0f + y);
        // Centres horizontally: with a 1080 px screen and an 805 px logo, x is 540 - 402.5 =
        // 137.5.
        imageUnico.setX((getWidthPixels() / 2.0f) - (width / 2.0f));
        imageUnico.bringToFront();
        addContentView(imageUnico, layoutParams);
        View logoView = imageUnico;
        if (logoView != null) {
            logoView.bringToFront();
        }
    }

    // Método de inflar a parte visual
    public void insertTvStatus() {
        // Rebuilds the status label from scratch, starting with the error text; text and
        // background colours fall back to white and a colour resource when the theme returns zero.
        View statusContainer = tvStatus;

        if (statusContainer != null) {
            ((ViewGroup) statusContainer.getParent()).removeView(tvStatus);
            tvStatus = null;
        }
        tvStatus = new TextView(this);
        int width = getWidthPixels() - dpToPixels(80);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, dpToPixels(40));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvStatus.setLayoutParams(layoutParams);
        tvStatus.setPadding(0, dpToPixels(6), 0, dpToPixels(6));
        tvStatus.setText(getString(R.string.status_error));
        tvStatus.setTextColor(cameraState.start() != 0 ? cameraState.start() : Color.WHITE);
        // Example: with a 2000 px tall screen statusY is (1000 + 25) / 2 = 512.5 px from the top.
        float statusY = ((getHeightPixels() / 2.0f) + 25) / 2.0f;
        tvStatus.setY(statusY);
        tvStatus.setX((getWidthPixels() / 2.0f) - (width / 2.0f));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(cameraState.onErrorAcessoBio() != 0 ? cameraState.onErrorAcessoBio() : ResourcesCompat.getColor(getResources(), R.color.color_bg_status_message, null));
        gradientDrawable.setCornerRadius(25);
        tvStatus.setBackground(gradientDrawable);
        tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvStatus.setTypeface(null, Typeface.BOLD);
        tvStatus.setGravity(Gravity.CENTER);
        addContentView(tvStatus, layoutParams);
        View statusView = tvStatus;
        if (statusView != null) {
            statusView.bringToFront();
        }
    }

    /**
     * While a capture is scheduled or requested, each processed frame is also converted into
     * capturedBitmap, so the picture used is the most recent one. A requested capture calls
     * prepareSelfie at once, which sets pendingSend, and the detection result for this same frame
     * then decides whether it is sent. The proxy is closed in the success or failure callback
     * rather than here, because ML Kit reads the image asynchronously.
     */
    public void detectFaces(ImageProxy proxy) {
        Image image = proxy.getImage();

        InputImage fromMediaImage;

        if (image != null) {
            if (captureScheduled || captureRequested) {
                if (this.imageProxy != null) {
                    this.imageProxy = null;
                }
                // Keeps a reference to the frame being captured; the proxy is still closed by the
                // detection callback.
                this.imageProxy = proxy;
                if (capturedBitmap != null) {
                    capturedBitmap = null;
                }
                capturedBitmap = AcessoBioConfigJsonHostInfo.imageToBitmap(image,
                        proxy.getImageInfo().getRotationDegrees(), isReal, this);
                if (captureRequested) {
                    captureRequested = false;
                    prepareSelfie();
                }
            }

            fromMediaImage = InputImage.fromMediaImage(image, proxy.getImageInfo().getRotationDegrees());
        } else {
            fromMediaImage = null;
        }

        assert fromMediaImage != null;

        // Detection runs asynchronously, and both listeners close the proxy.
        faceDetector.process(fromMediaImage)
                .addOnSuccessListener(faces -> onFacesDetected(proxy, faces))
                .addOnFailureListener(e -> onAnalysisError(proxy, e));
    }

    /**
     * The frame is closed first, since its image is already converted and detection is finished.
     */
    private void onFacesDetected(ImageProxy proxy, List<Face> faces) {
        proxy.close();

        // No face counts as an error: showSelfieError cancels any pending auto-capture delay and
        // shows the error colour.
        if (faces.isEmpty()) {
            showSelfieError();
            return;
        }

        for (Face face : faces) {
            countClosedEyes(face);
            recordFace(face);

            // checkFace judges the face against the mask geometry computed in layoutMask; the
            // result is also kept in recognizedFace.
            boolean faceInside = environment.checkFace(face);
            recognizedFace = faceInside;

            // A picture taken earlier is sent only if this face is still inside the mask;
            // otherwise pictureTaken is cleared so a new capture can be scheduled, and the preview
            // and loading overlay are hidden. Because pendingSend is cleared here, any further
            // faces in the same list take the normal path.
            if (pendingSend) {
                if (faceInside) {
                    pendingSend = false;
                    sendSelfie();
                    continue;
                }
                pendingSend = false;
                pictureTaken = false;
                hidePreview();
                hideLoading();
                showSelfieError();
                continue;
            }
            if (!faceInside) {
                showSelfieError();
                continue;
            }
            // Only an in-mask face with no picture pending reaches the success path.
            recordFaceTime();
        }
    }

    /**
     * Marks the time of the first in-mask face. Then, while no picture is taken or being sent, it
     * shows the success colour and text once per change and, if no delay is running, enables the
     * button and tries to start the auto-capture delay.
     */
    private void recordFaceTime() {
        if (!faceSeen) {
            firstFaceTime = System.currentTimeMillis();
            faceSeen = true;
        }

        if (!isCapturing) {
            if (!pictureTaken) {
                Integer selfieStatus = successColor();
                if (!this.lastStatus.equals(selfieStatus)) {
                    this.lastStatus = selfieStatus;
                    updateSilhouette();
                    this.tvStatus.setText(getString(R.string.status_success));
                }
                if (!captureScheduled) {
                    if (this.onCaptureClick != null) {
                        enableCaptureButton();
                    }
                    maybeStartTimeout();
                }
            }
        }
    }

    /**
     * Starts the 1500 ms delay only in auto-capture mode and only when canStart finds no delay
     * timer and no bioLoading dialog; captureScheduled makes detectFaces convert frames during the
     * delay.
     */
    private void maybeStartTimeout() {
        if (autoCapture) {
            if (canStart()) {
                captureScheduled = true;
                captureDelayTimer = new TimeoutTimer(() -> onCaptureDelayFinished());
                captureDelayTimer.startTimeout(1500L);
            }
        }
    }

    /**
     * When the delay ends, the timer is dropped and captureScheduled cleared before the overlay
     * shows and the latest converted frame is encoded; the send itself waits for the next
     * detection result through pendingSend. null is returned as the Kotlin Unit value the timer
     * callback expects.
     */
    private Unit onCaptureDelayFinished() {
        cancelCaptureDelay();
        showLoading();
        prepareSelfie();
        return null;
    }

    /**
     * A detection failure only closes the frame; nothing is reported and the next processed frame
     * tries again.
     */
    private static void onAnalysisError(ImageProxy proxy, Exception e) {
        proxy.close();
    }

    /**
     * Encodes capturedBitmap to Base64 and marks the picture as taken. In manual mode there is no
     * face check, so it sends at once; in selfie mode onFacesDetected decides via pendingSend.
     */
    private void prepareSelfie() {
        configuration = AcessoBioConfigJsonHostInfo.bitmapToBase64(capturedBitmap, false);
        pictureTaken = true;
        if (!isSelfieCapture) {
            sendSelfie();
            return;
        }
        pendingSend = true;
    }

    /**
     * Each of the three samples reads the clock separately, so their times can differ by a
     * millisecond.
     */
    private void recordFace(Face face) {
        headAnglesX.add(new AngleSample(Double.valueOf(face.getHeadEulerAngleX()), Long.valueOf(System.currentTimeMillis())));
        headAnglesZ.add(new AngleSample(Double.valueOf(face.getHeadEulerAngleZ()), Long.valueOf(System.currentTimeMillis())));
        headAnglesY.add(new AngleSample(Double.valueOf(face.getHeadEulerAngleY()), Long.valueOf(System.currentTimeMillis())));
    }

    /**
     * Timers are cancelled and isCapturing set before the result is handed over, which stops
     * further frames and error updates from changing the screen. On any exception the activity
     * finishes and the listener gets an ErrorBio built from CameraErrors.setAutoCapture.
     */
    private void sendSelfie() {
        this.sendTime = System.currentTimeMillis();
        try {
            resetState();
            isCapturing = true;
            finishWithResult(configuration);
        } catch (Exception e) {
            finish();
            CameraErrors error = CameraErrors.setAutoCapture;
            CameraXBaseActivity.listener.onError(new ErrorBio(error.onSystemChangedTypeCameraTimeoutFaceInference(),
                    error.onSystemClosedCameraTimeoutSession()));
        }
    }

    /**
     * Needs bioMaskView and typeSilhouette from updateMaskListener; replaces any prior silhouette
     * with one bordered in the given colour and keeps the status text on top.
     */
    private void showMask(Integer color) {
        if (this.maskSilhouette != null) {
            ((ViewGroup) this.maskSilhouette.getParent()).removeView(this.maskSilhouette);
            this.maskSilhouette = null;
        }
        this.maskSilhouette = new BioMaskSilhouette(this, this.bioMaskView, this.typeSilhouette, color);
        addOverlay(this.maskSilhouette);
        TextView textView = this.tvStatus;
        if (textView != null) {
            textView.bringToFront();
        }
    }

    /**
     * Adds a full-screen overlay, rendered in a hardware layer, on top of the content view.
     */
    private void addOverlay(View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Initial silhouette colour: the theme value, or white when it is zero.
     */
    private Integer silhouetteStartColor() {
        return this.cameraState.silhouetteColor() != 0 ? this.cameraState.silhouetteColor() : Color.WHITE;
    }

    /**
     * Tints the circle background and the still-shot icon with theme colours when they are
     * non-zero, else uses the untinted drawables; it needs onCaptureClick to exist, so
     * addCaptureButton calls it after creating the button.
     */
    private void applyButtonTheme() {
        if (this.cameraState.onRequestPermissionsResult() != 0) {
            int buttonColor = this.cameraState.onRequestPermissionsResult();
            Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.circle_white));
            DrawableCompat.setTint(background, buttonColor);
            this.onCaptureClick.setBackground(background);
        } else {
            this.onCaptureClick.setBackground(getResources().getDrawable(R.drawable.circle_white, getApplicationContext().getTheme()));
        }
        ThemeColors themeForCheck = this.cameraState;
        if (((Integer) ThemeColors.onErrorAcessoBio(new Object[]{themeForCheck}, -1815303854, 1815303855,
                System.identityHashCode(themeForCheck))).intValue() != 0) {
            ThemeColors themeForTint = this.cameraState;
            int iconColor = ((Integer) ThemeColors.onErrorAcessoBio(new Object[]{themeForTint}, -1815303854,
                    1815303855, System.identityHashCode(themeForTint))).intValue();
            Drawable icon = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot));
            DrawableCompat.setTint(icon, iconColor);
            this.onCaptureClick.setImageDrawable(icon);
        } else {
            this.onCaptureClick.setImageDrawable(getResources().getDrawable(R.drawable.cam_action_stillshot, getApplicationContext().getTheme()));
        }
    }

    /**
     * Used when the button is the only way to capture: it is added and enabled at once, since no
     * face check will enable it.
     */
    private void layoutCaptureButton() {
        addCaptureButton();
        enableCaptureButton();
        onCaptureClick.bringToFront();
    }

    private void resetStatusColor() {
        lastStatus = -1;
    }

    /**
     * timeAut is in seconds, so 40 becomes a 40000 ms timeout; if readExtras never set it, the
     * value stays 0.
     */
    private void startSessionTimer() {
        this.sessionTimer = new TimeoutTimer(() -> onSessionTimeout());
        this.sessionTimer.startTimeout(this.timeAut * 1000L);
    }

    /**
     * Session expiry cancels this timer, notifies the listener and closes the screen; the other
     * timers are cancelled by resetState when onStop follows finish.
     */
    private Unit onSessionTimeout() {
        cancelSessionTimer();
        CameraXBaseActivity.listener.onSystemChangedTypeCameraTimeoutFaceInference();
        finish();
        return null;
    }

    /**
     * Only selfie mode has a capture deadline; captureTimeSeconds is turned from seconds into
     * milliseconds the same way as timeAut.
     */
    private void startCaptureTimer() {
        if (isSelfieCapture) {
            this.autoCaptureTimer = new TimeoutTimer(() -> onCaptureTimeout());
            this.autoCaptureTimer.startTimeout(this.captureTimeSeconds * 1000L);
        }
    }

    private Unit onCaptureTimeout() {
        switchToManualCapture();
        return null;
    }

    /**
     * After this, setAnalizy stops face detection and waits for a button press, and prepareSelfie
     * sends without the in-mask check.
     */
    private void switchToManualCapture() {
        cancelAutoCaptureTimer();
        isSelfieCapture = false;
        layoutCaptureButton();
        hideLoading();
        CameraXBaseActivity.listener.onUserClosedCameraManually();
    }

    /**
     * Reports face metrics and three durations before handing the selfie to the listener. Example:
     * camera start at 1000, first frame at 1800, first face at 2300 and send at 5000 give 3200
     * from first frame to send, 800 for camera start and 500 for face search. In manual mode no
     * face is detected, so firstFaceTime stays 0 and the last difference is negative.
     */
    private void finishWithResult(String selfie) {
        dismissProgress();
        long sendTime = this.sendTime;
        long firstFrameTime = this.firstFrameTime;
        long cameraStartDuration = firstFrameTime - this.cameraStartTime;
        long faceSearchDuration = this.firstFaceTime - firstFrameTime;
        CaptureMetrics.onSystemChangedTypeCameraTimeoutFaceInference(new FaceMetrics(Integer.valueOf(this.closedEyesCount),
                this.headAnglesX, this.headAnglesZ, this.headAnglesY));
        CaptureMetrics.recordTimings(sendTime - firstFrameTime, cameraStartDuration, faceSearchDuration);
        CameraXBaseActivity.listener.onSystemClosedCameraTimeoutSession(new SelfieResult(selfie), () -> onResultDelivered());
    }

    /**
     * The activity finishes only when the listener calls back after receiving the result.
     */
    private Unit onResultDelivered() {
        finish();
        return null;
    }

    /**
     * True only when no capture delay exists and no bioLoading dialog is held.
     */
    private boolean canStart() {
        return this.captureDelayTimer == null && this.bioLoading == null;
    }

    /**
     * Success border colour: the theme value, or the green mask resource when it is zero.
     */
    private Integer successColor() {
        if (this.cameraState.onUserClosedCameraManually() != 0) {
            return this.cameraState.onUserClosedCameraManually();
        }
        return ResourcesCompat.getColor(getResources(), R.color.colorGreenMaskBorder, null);
    }

    private void enableCaptureButton() {
        this.onCaptureClick.setAlpha(1.0f);
        this.onCaptureClick.setEnabled(true);
    }

    /**
     * Greys the button to 70% opacity and disables it while the face is outside the mask.
     */
    private void disableCaptureButton() {
        this.onCaptureClick.setAlpha(0.7f);
        this.onCaptureClick.setEnabled(false);
    }

    private void hidePreview() {
        this.imageViewPreview.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing once sending has started. Otherwise it cancels any auto-capture delay, so a
     * face leaving the mask during the 1500 ms restarts the wait. It shows the error colour and
     * text when the colour changed and disables the button in selfie mode. A theme value of zero
     * maps to -1, which as an ARGB int is opaque white.
     */
    private void showSelfieError() {
        Integer selfieStatus;
        if (isCapturing) {
            return;
        }
        cancelCaptureDelay();

        if (this.cameraState.onSystemClosedCameraTimeoutSession() == 0) {
            selfieStatus = -1;
        } else {
            selfieStatus = this.cameraState.onSystemClosedCameraTimeoutSession();
        }
        if (this.lastStatus != selfieStatus) {
            this.lastStatus = selfieStatus;
            updateSilhouette();
            this.tvStatus.setText(getString(R.string.status_error));
        }
        if (this.onCaptureClick != null && this.isSelfieCapture) {
            disableCaptureButton();
        }
    }

    /**
     * Classification mode is what makes eye-open probabilities available to countClosedEyes; faces
     * narrower than 15% of the image width are ignored, and tracking keeps face ids across frames.
     */
    private void createFaceDetector() {
        this.faceDetector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setMinFaceSize(0.15f).enableTracking().build());
    }

    /**
     * This preview view is hidden again when a pending picture is rejected.
     */
    private void bindPreview() {
        this.imageViewPreview = (ImageView) findViewById(R.id.ivPreview);
    }

    /**
     * Removes any earlier button and its container, then adds a full-screen RelativeLayout holding
     * a 60 dp round button at the bottom centre, 40 px above the edge. Clicks go to the private
     * onCaptureClick method, which shares the field's name.
     */
    private void addCaptureButton() {

        if (onCaptureClick != null) {
            ((ViewGroup) onCaptureClick.getParent()).removeView(onCaptureClick);
            onCaptureClick = null;
        }

        if (cancelarBtn != null) {
            ((ViewGroup) cancelarBtn.getParent()).removeView(cancelarBtn);
            cancelarBtn = null;
        }

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancelarBtn = new RelativeLayout(this);

        // add capture button ------------------------------------------------------------------------

        RelativeLayout.LayoutParams bllp = new RelativeLayout.LayoutParams(dpToPixels(60), dpToPixels(60));
        bllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bllp.bottomMargin = 40;

        onCaptureClick = new ImageButton(this);

        // transform button in circle

        onCaptureClick.setBackground(ContextCompat.getDrawable(this, R.drawable.cam_circle_selector));
        applyButtonTheme();
        onCaptureClick.setPadding(15, 15, 15, 15);
        onCaptureClick.setScaleType(ImageView.ScaleType.FIT_XY);
        onCaptureClick.setLayoutParams(bllp);
        onCaptureClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCaptureClick(view);
            }
        });
        cancelarBtn.addView(onCaptureClick);
        addContentView(cancelarBtn, llp);
    }

    /**
     * Each extra key is produced at runtime by decodeString and interned before lookup. Without
     * extras every field keeps its default: auto capture and selfie mode on, isReal true and both
     * timeouts 0.
     */
    private void readExtras() {

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            Object[] key1 = new Object[1];
            decodeString(-16777216 - Color.rgb(0, 0, 0), (ViewConfiguration.getJumpTapTimeout() >> 16) + 22,
                    (char) View.getDefaultSize(0, 0), key1);
            autoCapture = extras.getBoolean(((String) key1[0]).intern());

            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            Object[] key2 = new Object[1];
            decodeString(ExpandableListView.getPackedPositionChild(0L) + 23, Color.red(0) + 16,
                    (char) (30843 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)), key2);
            isSelfieCapture = extras.getBoolean(((String) key2[0]).intern());
            this.cameraState = ThemeColors.fromBundle(extras);

            Object[] key3 = new Object[1];
            decodeString(38 - Drawable.resolveOpacity(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0) + 10,
                    (char) (TextUtils.indexOf("", '0', 0, 0) + 54340), key3);
            showLogo = extras.getBoolean(((String) key3[0]).intern());

            Object[] key4 = new Object[1];
            decodeString(48 - TextUtils.getOffsetBefore("", 0), (ViewConfiguration.getLongPressTimeout() >> 16) + 21,
                    (char) View.resolveSize(0, 0), key4);
            // Each long setting is read only when the extra checked just before it is non-null;
            // otherwise the field keeps its current value.
            if (extras.getSerializable(((String) key4[0]).intern()) != null) {
                float minVolume = AudioTrack.getMinVolume();
                Object[] key5 = new Object[1];
                decodeString((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 48,
                        21 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), key5);
                timeAut = extras.getLong(((String) key5[0]).intern());
            }

            Object[] key6 = new Object[1];
            decodeString(Color.argb(0, 0, 0, 0) + 69, 29 - Color.argb(0, 0, 0, 0),
                    (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)), key6);
            if (extras.getSerializable(((String) key6[0]).intern()) != null) {
                Object[] key7 = new Object[1];
                decodeString(68 - android.os.Process.getGidForName(""),
                        29 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        (char) View.getDefaultSize(0, 0), key7);
                captureTimeSeconds = extras.getLong(((String) key7[0]).intern());
            }

            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Object[] key8 = new Object[1];
            decodeString(98 - (ViewConfiguration.getScrollBarSize() >> 8),
                    10 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                    (char) (-1 - ImageFormat.getBitsPerPixel(0)), key8);
            if (extras.getSerializable(((String) key8[0]).intern()) != null) {
                Object[] key9 = new Object[1];
                decodeString(98 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 10,
                        (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask()), key9);
                // isReal holds the negation of the stored boolean.
                isReal = !extras.getBoolean(((String) key9[0]).intern());
            }
        }
    }

    /**
     * Cancels the capture delay, the session timer and the capture timer; each cancel does nothing
     * when its timer is already null.
     */
    private void resetState() {
        cancelCaptureDelay();
        cancelSessionTimer();
        cancelAutoCaptureTimer();
    }

    /**
     * Clears captureScheduled even when no timer exists, which stops frame conversion for auto
     * capture.
     */
    private void cancelCaptureDelay() {
        captureScheduled = false;
        DocumentType timer = this.captureDelayTimer;
        if (timer != null) {
            timer.cancelTimeout();
            this.captureDelayTimer = null;
        }
    }

    private void cancelSessionTimer() {
        DocumentType timer = this.sessionTimer;
        if (timer != null) {
            timer.cancelTimeout();
            this.sessionTimer = null;
        }
    }

    private void cancelAutoCaptureTimer() {
        DocumentType timer = this.autoCaptureTimer;
        if (timer != null) {
            timer.cancelTimeout();
            this.autoCaptureTimer = null;
        }
    }

    /**
     * Runs only on the first frame and then builds environment; ratio is always the frame's short
     * side over its long side. Example: a 480 x 640 portrait frame on a 1080 px wide screen gives
     * ratio 0.75, previewScale 1440 / 640 = 2.25 and scaleFactor 1706.7 / 640, about 2.67. The
     * mask starts 96 from the left with side span 384, top 192 and bottom 384, all in frame
     * pixels.
     */
    private void layoutMask(float width, float height) {
        if (!this.maskCalculated) {
            this.screenWidth = getWidthPixels();
            this.screenHeight = getHeightPixels();
            boolean portrait = width < height;
            float ratio = portrait ? width / height : height / width;
            float scaledWidth = this.screenWidth / ratio;
            float scaledHeight = 1280.0f / ratio;
            this.previewScale = scaledWidth / (portrait ? height : width);
            float heightScale = scaledHeight / (portrait ? height : width);
            // scaleFactor never drops below 1.
            this.scaleFactor = heightScale < 1.0f ? 1.0f : heightScale;
            float shortSide = portrait ? width : height;
            float longSide = portrait ? height : width;
            float top = this.maskTopPercent / 100.0f * longSide;
            float maskHeight = longSide * (this.maskHeightPercent / 100.0f);
            this.density = getResources().getDisplayMetrics().density;
            float sidePercent = this.maskSidePercent;
            this.maskLeft = sidePercent / 100.0f * shortSide;
            // The side span is four times the side percentage of the short side, so 20% gives 80%.
            this.maskSideSpan = shortSide * (sidePercent / 100.0f * 4.0f);
            this.maskTop = top;
            this.maskBottom = top + maskHeight;
            this.maskCalculated = true;
            initEnvironment();
        }
    }

    /**
     * Records the start time for metrics, then binds the camera on the main thread once the
     * provider future completes.
     */
    private void loadLaunchCamera() {
        this.cameraStartTime = System.currentTimeMillis();
        this.previewView = (PreviewView) findViewById(R.id.previewView);
        this.cameraProviderSource = ProcessCameraProvider.getInstance(this);
        this.cameraProviderSource.addListener(() -> {
            bindCameraProvider();
        }, ContextCompat.getMainExecutor(this));
    }// END loadLaunchCamera


    /**
     * Any failure while getting the provider or binding closes the screen and reports
     * CameraErrors.setCameraBioManager to the listener.
     */
    private void bindCameraProvider() {

        try {
            bindCameraUseCases(this.cameraProviderSource.get(), this.isReal);
        } catch (Exception e) {
            finish();
            CameraErrors error = CameraErrors.setCameraBioManager;
            CameraXBaseActivity.listener.onError(new ErrorBio(error.onSystemChangedTypeCameraTimeoutFaceInference(),
                    error.onSystemClosedCameraTimeoutSession()));
        }

    }// END bindCameraProvider


    /**
     * Needs the mask fields that layoutMask has just filled; the second argument comes from
     * isLargeScreen.
     */
    private void initEnvironment() {
        this.environment = new Environment(new UnicoCheckCameraImplprepareCamera1(this.screenWidth, this.screenHeight, this.previewScale,
                this.maskLeft, this.maskSideSpan, this.maskBottom, this.maskTop), isLargeScreen());
    }

    /**
     * Builds the overlays in stacking order: mask, silhouette, status text. Manual mode gets an
     * enabled button at once; selfie mode gets the face detector, plus a button that face status
     * enables and disables when auto capture is off.
     */
    private void initViews() {
        hideLoading();
        updateMaskListener(BioMaskView.AcessoBioListener.onUserClosedCameraManually);
        showMask(silhouetteStartColor());
        insertTvStatus();
        if (!isSelfieCapture) {
            layoutCaptureButton();
        } else {
            createFaceDetector();
            if (!autoCapture) {
                addCaptureButton();
            }
        }
    }

    /**
     * Pushes the current mask view, mask type and lastStatus colour to the silhouette and forces a
     * redraw.
     */
    private void updateSilhouette() {
        this.maskSilhouette.setBioMaskView(this.bioMaskView);
        this.maskSilhouette.setMaskType(this.typeSilhouette);
        BioMaskSilhouette silhouette = this.maskSilhouette;
        silhouette.colorBorder = this.lastStatus;
        silhouette.invalidate();
    }

    /**
     * The listener is static, so the change is seen wherever CameraXBaseActivity.listener is read.
     */
    public void setCameraBioManager(CaptureListener captureListener) {
        CameraXBaseActivity.listener = captureListener;
    }

    /**
     * Increments only when both probabilities exist and are below 0.7; they are null when the
     * detector did not classify the face.
     */
    private void countClosedEyes(Face face) {
        Float leftEyeOpen = face.getLeftEyeOpenProbability();
        Float rightEyeOpen = face.getRightEyeOpenProbability();
        if (leftEyeOpen != null && rightEyeOpen != null && leftEyeOpen < 0.7 && rightEyeOpen < 0.7) {
            this.closedEyesCount++;
        }
    }

    // Rebuilds an obfuscated string from the encoded character table, using helper methods loaded by reflection.
    private static void decodeString(int offset, int length, char key, Object[] out) {
        // The stripped table holds none of these chars: nothing is decoded.
        if (offset + length > encodedChars.length) {
            out[0] = new String(new char[length]);
            return;
        }
        // Three static helpers are looked up by reflection on first use and cached in
        // ReflectionCache.valueOf under fixed integer ids, so later characters reuse them. The
        // first loop turns each encoded char into a long and mixes it with its position, decodeKey
        // and key; the second narrows each long to a char. Both loops rely on the advance helper
        // to move holder's counter forward.
        try {
            IndexHolder holder = new IndexHolder();
            long[] values = new long[length];
            holder.onSystemClosedCameraTimeoutSession = 0;
            while (holder.onSystemClosedCameraTimeoutSession < length) {
                int index = holder.onSystemClosedCameraTimeoutSession;
                char encoded = encodedChars[offset + index];
                Map cache = ReflectionCache.valueOf;
                Object charMethod = cache.get(-1954120275);
                if (charMethod == null) {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    float minVolume = AudioTrack.getMinVolume();
                    Class helper = (Class) ReflectionCache.onUserClosedCameraManually(
                            413 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                            (char) (1 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)),
                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 44);
                    Object[] name = new Object[1];
                    decodeName(0, (byte) 0, (short) 0, name);
                    charMethod = helper.getMethod((String) name[0], int.class);
                    cache.put(-1954120275, charMethod);
                }
                // invoke returns a boxed Long, which is unboxed here.
                long charValue = (Long) ((Method) charMethod).invoke(null, (int) encoded);
                long position = holder.onSystemClosedCameraTimeoutSession;
                long seed = decodeKey;
                Object mixMethod = cache.get(472202916);
                if (mixMethod == null) {
                    Class helper = (Class) ReflectionCache.onUserClosedCameraManually(
                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 186,
                            (char) TextUtils.getCapsMode("", 0, 0), Color.argb(0, 0, 0, 0) + 38);
                    mixMethod = helper.getMethod("", long.class, long.class, long.class, int.class);
                    cache.put(472202916, mixMethod);
                }
                values[index] = (Long) ((Method) mixMethod).invoke(null, charValue, position, seed, (int) key);
                Object advanceMethod = cache.get(-1691766329);
                if (advanceMethod == null) {
                    int classId = KeyEvent.normalizeMetaState(0) + 1425;
                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    Class helper = (Class) ReflectionCache.onUserClosedCameraManually(classId,
                            (char) ((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 41065),
                            54 - (android.os.Process.myTid() >> 22));
                    Object[] name = new Object[1];
                    decodeName(0, (byte) 1, (short) 0, name);
                    advanceMethod = helper.getMethod((String) name[0], Object.class, Object.class);
                    cache.put(-1691766329, advanceMethod);
                }
                ((Method) advanceMethod).invoke(null, holder, holder);
            }
            char[] chars = new char[length];
            holder.onSystemClosedCameraTimeoutSession = 0;
            while (holder.onSystemClosedCameraTimeoutSession < length) {
                int index = holder.onSystemClosedCameraTimeoutSession;
                // The cast keeps only the low 16 bits of each value.
                chars[index] = (char) (int) values[index];
                Map cache = ReflectionCache.valueOf;
                Object advanceMethod = cache.get(-1691766329);
                if (advanceMethod == null) {
                    Class helper = (Class) ReflectionCache.onUserClosedCameraManually(View.MeasureSpec.getSize(0) + 1425,
                            (char) (41065 - Color.blue(0)), 54 - View.MeasureSpec.getMode(0));
                    Object[] name = new Object[1];
                    decodeName(0, (byte) 1, (short) 0, name);
                    advanceMethod = helper.getMethod((String) name[0], Object.class, Object.class);
                    cache.put(-1691766329, advanceMethod);
                }
                ((Method) advanceMethod).invoke(null, holder, holder);
            }
            out[0] = new String(chars);
        } catch (Throwable e) {
            // Reflection wraps helper failures in InvocationTargetException; the cause is rethrown
            // unchanged through rethrow, or the throwable itself when there is no cause.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    // Rebuilds a short obfuscated name from the decode table.
    private static void decodeName(int length, byte start, short offset, Object[] out) {
        // The output holds length * 2 + 1 bytes; the first is start * 3 + 99 and each later one
        // subtracts the next table entry, read from position 4 - offset * 2 onward. With length 0,
        // as in both calls here, one byte is written and the table is never read.
        int value = start * 3 + 99;
        int size = length * 2 + 1;
        int position = 3 - offset * 2;
        byte[] table = decodeTable;
        byte[] result = new byte[size];
        int last = size - 1;
        int index = 0;
        // A null table shifts the first value down by last.
        if (table == null) {
            value = -last + value;
        }
        while (true) {
            position++;
            result[index] = (byte) value;
            if (index == last) {
                // This String constructor uses 0 as the high byte, so each byte becomes one char
                // from 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            index++;
            value = -table[position] + value;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
