/*
 * A camera screen that captures a face in two stages, first at Proximity.LONGE and then at
 * Proximity.PERTO, and hands the filled SelfieSession to a ResultCallback. Attaching to the window
 * inflates the layout, registers the accelerometer, starts a 3 s timeout task, binds the CameraX
 * preview, analysis and capture use cases, and starts a repeating face-check timer. Each tick
 * reads messageResId, which setMessageResId and the accelerometer handler change; when it becomes
 * the wait message, takePhoto is scheduled 2 s later. takePhoto runs ML Kit face detection and a
 * darkness check on the still, then moves to the next stage, reports success, or goes back to
 * checking. Detaching cancels the timers, unbinds the camera, restores the orientation and nulls
 * the shared references.
 */
package br.com.evladex.sdk.android.selfielib.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import br.com.evladex.sdk.android.selfielib.R;
import br.com.evladex.sdk.android.selfielib.ResultCallback;
import br.com.evladex.sdk.android.selfielib.FaceAnalyzer;
import br.com.evladex.sdk.android.selfielib.ImageUtils;
import br.com.evladex.sdk.android.selfielib.JsonEventLog;
import br.com.evladex.sdk.android.selfielib.LabeledTimedMessage;
import br.com.evladex.sdk.android.selfielib.SelfieSession;
import br.com.evladex.sdk.android.selfielib.Proximity;
import br.com.evladex.sdk.android.selfielib.ViewFocusHelper;
import br.com.evladex.sdk.android.selfielib.SelfieCallbackMarker;
import br.com.evladex.sdk.android.selfielib.models.Erro;
import br.com.evladex.sdk.android.selfielib.ErrorData;
import br.com.evladex.sdk.android.selfielib.ImageSaver;
import br.com.evladex.sdk.android.selfielib.SelfieErrorCode;
import br.com.evladex.sdk.android.selfielib.Result;
import br.com.evladex.sdk.android.selfielib.SelfieTexts;
import br.com.evladex.sdk.android.selfielib.SelfieCallback;
import br.com.evladex.sdk.android.selfielib.AccelerometerTimeoutTask;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class SelfieView extends ConstraintLayout implements SensorEventListener, SelfieCallback {
    /**
     * context, activity, state and stringProvider are set to null in onDetachedFromWindow, so code
     * that runs after detach must check them first, as postMessage and postOverlayUpdate do.
     */
    public Context context;
    public Activity activity;
    public SelfieSession state;
    public SelfieTexts stringProvider;

    public ImageView iconDescription;

    public TextView tvMessage;
    public ImageView ivClose;

    public ProcessCameraProvider cameraProvider;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Holds the FaceAnalyzer built in bindCamera; other methods cast it to FaceAnalyzer or
     * ImageSaver.
     */
    public SelfieCallbackMarker cameraSession;

    public CameraSelector preview;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;

    /**
     * messageResId is the message wanted now; baseMessageResId is the one the face-check tick last
     * applied, so a switch to the wait message is seen on only one tick.
     */
    public Integer messageResId;
    public Integer baseMessageResId;
    public Integer primaryColor = 0;
    public Integer highlightColor = 0;
    public Integer backgroundColor = 0;
    public SensorManager sensorManager;
    /**
     * Static, so it is shared by every SelfieView; onSensorChanged sets it and setMessageResId
     * reads it.
     */
    public static boolean isVertical;
    public ResultCallback callback;
    public Timer faceCheckTimer;
    public Timer captureDelayTimer;
    public Timer timeoutTimer;
    public boolean sensorReady = false;
    public Integer savedOrientation;
    /**
     * Rotation of the latest analysis frame, updated on the camera executor thread.
     */
    public int imageRotation = 0;
    public boolean analysisDone = false;
    public JsonEventLog detectionLog = new JsonEventLog();

    /**
     * Static gate that makes takePhoto ignore calls while a capture and its detection are in
     * progress; each exit path of the capture flow sets it back to false.
     */
    public static boolean isCapturing;

    public File selfieDir; //dir dos arquivos da selfie

    public Executor cameraExecutor;

    /**
     * The constructor only stores the references; the layout, sensor and camera are set up in
     * initView, which onAttachedToWindow posts to the UI thread.
     */
    public SelfieView(Context context, Activity activity, SelfieSession state, SelfieTexts stringProvider) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.state = state;
        this.stringProvider = stringProvider;
    }

    private void initView() {
        inflateLayout();

        TextView tv = findViewById(R.id.tv_versao);
        tv.setText("v2.2.3-1");

        //inicializa sensor
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer feeds onSensorChanged; it is unregistered on detach and when the
        // second stage succeeds.
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        postOverlayUpdate(primaryColor);
        ViewFocusHelper.focusViewDelayed(findViewById(R.id.tv_screen_label), SelfieView.class.getSimpleName());

        // Both message fields start equal, so the first face-check tick takes the non-wait branch
        // and shows this message.
        messageResId = R.string.evladex_selfie_posicione_o_rosto;
        baseMessageResId = messageResId;

        initCamera();
        startFaceCheck();
    }

    public final void inflateLayout() {
        // Resets the per-session flags, so a view that is inflated again can report success once
        // more.
        analysisDone = false;
        //inflate
        LayoutInflater.from(getContext()).inflate(R.layout.evladex_selfie_fragment_face_detector, this, true);
        this.tvMessage = findViewById(R.id.tv_message);
        this.iconDescription = findViewById(R.id.iv_icon_description);

        primaryColor = ContextCompat.getColor(context, R.color.primary);
        highlightColor = ContextCompat.getColor(context, R.color.evladex_highlight_captura);
        backgroundColor = ContextCompat.getColor(context, R.color.evladex_background_captura);

        ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this::onCloseClicked);

        isCapturing = false;

        // A new event array per inflate; onSuccess copies it into state.events, and the
        // "selfieA.jpg" entry marks the start of the first stage.
        detectionLog.events = new JSONArray();
        detectionLog.enabled = true;
        detectionLog.record(new LabeledTimedMessage("selfieA.jpg"));

        // Runs AccelerometerTimeoutTask every 3 s after a first wait of 3 s; cancelTimeoutTimer
        // stops it on success, error, close and detach.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(
                new AccelerometerTimeoutTask(this),
                3_000, 3_000
        );
    }

    public final void initCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(context);
        // One thread serves both the analyzer and the takePicture callbacks, so they never run at
        // the same time.
        cameraExecutor = Executors.newSingleThreadExecutor();
        // The listener runs on the main executor, so bindCamera runs on the UI thread once the
        // provider is ready.
        cameraProviderFuture.addListener(
                this::loadCameraProvider,
                ContextCompat.getMainExecutor(context)
        );
    }

    private void loadCameraProvider() {
        try {
            // If the future fails, the error is dropped and the camera stays unbound; the
            // face-check timer still runs.
            cameraProvider = cameraProviderFuture.get();
            bindCamera(cameraProvider);
        } catch (ExecutionException | InterruptedException e) {
            e.getMessage();
        }
    }

    public final void bindCamera(ProcessCameraProvider cameraProvider) {
        // Unbinds earlier use cases first so that binding again on the same lifecycle does not
        // clash with them.
        cameraProvider.unbindAll();
        PreviewView previewView = findViewById(R.id.pv_camera);
        previewView.setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE);
        try {
            // An analyzer from an earlier bind is released before a new one is made; if
            // construction throws, only a log line is written and cameraSession keeps its old
            // value.
            if (cameraSession != null) {
                ((FaceAnalyzer) cameraSession).release();
            }
            cameraSession = new FaceAnalyzer(context, this, state);
        } catch (Exception e) {
            Log.e("SelfieView", "bindPreview:Exception $e.message");
        }

        Preview previewUseCase = new Preview.Builder().build();
        preview = new CameraSelector.Builder().requireLensFacing(state.cameraFacing).build();
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());

        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so analysis never
        // builds a queue; 240x320 keeps it cheap, while stills use 720x1280.
        imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetResolution(new Size(240, 320))
                .build();

        imageAnalysis.setAnalyzer(cameraExecutor,
                imageProxy -> onImageCaptured(imageProxy)
        );

        imageCapture = new ImageCapture.Builder()
                .setTargetResolution(new Size(720, 1280))
                .build();

        // Needs the activity to be a LifecycleOwner; the cast throws otherwise.
        cameraProvider.bindToLifecycle((LifecycleOwner) activity, preview, imageCapture, imageAnalysis, previewUseCase);
    }

    /**
     * Returns to the first stage: clears both captured images and logs a new "selfieA.jpg" marker
     * only when leaving PERTO, so repeated calls at LONGE add no duplicates.
     */
    public void resetToFar() {
        if (state.proximity == Proximity.PERTO) {
            detectionLog.record(new LabeledTimedMessage("selfieA.jpg"));
        }
        state.proximity = Proximity.LONGE;
        state.capturedImage = null;
        state.faceImage = null;
        postOverlayUpdate(primaryColor);
        baseMessageResId = R.string.evladex_selfie_posicione_o_rosto;
    }

    /**
     * faceCheckPeriod is in milliseconds; lastCaptureTime is when the last 2 s capture delay was
     * armed, and the elapsed times in takePhoto are measured from it.
     */
    public long faceCheckPeriod = 2_000;
    public long lastCaptureTime = 0;

    /**
     * Makes a new Timer each call and stores it in faceCheckTimer, so callers cancel the old one
     * first; the capture flow does this through cancelFaceCheckTimer in onCaptureSuccess.
     */
    public final void startFaceCheck() {
        faceCheckTimer = new Timer();
        // A checkPeriod of 0 or less would make schedule throw, so it is raised to 1 ms.
        faceCheckPeriod = state.checkPeriod > 0 ? state.checkPeriod : 1;

        faceCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageResId.equals(R.string.evladex_selfie_aguarde_um_instante)) {
                    // the message just changed to "wait": schedule the capture
                    if (!messageResId.equals(baseMessageResId)) {
                        if (captureDelayTimer != null) {
                            captureDelayTimer.cancel();
                            captureDelayTimer = null;
                        }
                        captureDelayTimer = new Timer();
                        lastCaptureTime = new Date().getTime();
                        long checkMoment = new Date().getTime();
                        long delta = checkMoment - lastCaptureTime;
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                takePhoto();
                            }
                        };

                        // One-shot: takePhoto runs 2000 ms after the face first settles, unless a
                        // later tick sees another message and cancels it.
                        captureDelayTimer.schedule(timerTask, 2000);
                    }

                    postMessage(messageResId);
                    postOverlayUpdate(highlightColor);
                    baseMessageResId = R.string.evladex_selfie_aguarde_um_instante;

                } else {
                    // Any message other than wait cancels a pending capture, so leaving position
                    // within the 2 s stops the photo.
                    if (captureDelayTimer != null) {
                        captureDelayTimer.cancel();
                        captureDelayTimer = null;
                    }
                    postMessage(messageResId);
                    postOverlayUpdate(primaryColor);
                    baseMessageResId = R.string.evladex_selfie_posicione_o_rosto;
                    // Changes only the field; the running timer keeps its period until
                    // startFaceCheck is called again.
                    faceCheckPeriod = state.checkPeriod > 0 ? state.checkPeriod : 1;
                }
            }
        }, 0, faceCheckPeriod);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posted to the UI thread because initView inflates views and binds the camera.
        activity.runOnUiThread(this::initView);

        selfieDir = new File(context.getFilesDir().toString() + "/acme/selfie/");
        // Deletes each entry of the selfie directory and the directory itself, then recreates it,
        // so files from an earlier session do not remain.
        if (selfieDir.exists()) {
            for (String child : selfieDir.list())
                new File(selfieDir, child).delete();
            selfieDir.delete();
        }
        if (!selfieDir.exists())
            selfieDir.mkdirs();

        // Saved so onDetachedFromWindow can put back the orientation the activity had before this
        // view forced portrait.
        savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Assumes initView ran, since ivClose and sensorManager are only set there.
        ivClose.setVisibility(View.GONE);

        cancelFaceCheckTimer();
        cancelTimeoutTimer();

        if (captureDelayTimer != null) {
            captureDelayTimer.cancel();
            captureDelayTimer = null;
        }
        sensorManager.unregisterListener(this);
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        if (cameraExecutor instanceof ExecutorService) {
            ((ExecutorService) cameraExecutor).shutdown();
        }
        if (cameraSession != null) {
            ((FaceAnalyzer) cameraSession).release();
        }
        if (savedOrientation != null) {
            activity.setRequestedOrientation(savedOrientation);
        }
        // Cleared last, after every teardown step that still needs the activity or state.
        context = null;
        activity = null;
        state = null;
        stringProvider = null;
    }


    public void takePhoto() {

        long currentTime = new Date().getTime();

        // Drops calls that come in while a capture is running, for example a second delay timer
        // firing.
        if (isCapturing) {
            return;
        }
        isCapturing = true;

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String savePath = context.getFilesDir().toString() + "/acme/selfie/";
        // The name is a 14-digit timestamp plus .jpg. It is stored in state.imagePath, where the
        // flow saves the picture later; no file is written here.
        String fileName = dateFormat.format(new Date()) + ".jpg";

        try {
            // A CameraAccessException leaves state.megaPixel as it was; the capture still goes
            // ahead.
            state.megaPixel = getCamerasMegaPixel();
            int megapixel = state.megaPixel;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        currentTime = new Date().getTime();
        imageCapture.takePicture(cameraExecutor, new ImageCapture.OnImageCapturedCallback() {

            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {

                try{
                    // Stops the periodic checks while this still is analysed; each outcome below
                    // either calls startFaceCheck again or ends the session.
                    cancelFaceCheckTimer();
                    long stopMoment = new Date().getTime();
                    long timeElapsedFromLastCapture = stopMoment - lastCaptureTime;
                    Bitmap fullSizeBitmap = ImageUtils.toBitmap(image);
                    stopMoment = new Date().getTime();
                    long timeElapsedFromStart = stopMoment - lastCaptureTime;
                    int realHeight = image.getHeight();
                    int realWidth = image.getWidth();
                    int fullHeight = fullSizeBitmap.getHeight();
                    int fullWidth = fullSizeBitmap.getWidth();
                    // Closed once the size and the bitmap have been read, which frees the camera
                    // buffer before the slower detection.
                    image.close();

                    FaceDetectorOptions faceOptions =
                            new FaceDetectorOptions.Builder()
                                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                                    .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                                    .setPerformanceMode(state.performance ? FaceDetectorOptions.PERFORMANCE_MODE_FAST : FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                                    .build();

                    FaceDetector detector = FaceDetection.getClient(faceOptions);

                    // Detection runs on the scaled copy, so faceBounds below are in that bitmap's
                    // coordinates, and the darkness crop is cut from it too; 0 rotation is passed
                    // because the bitmap is used as it is.
                    Bitmap compressedBitmap = ImageUtils.scaleBitmap(fullSizeBitmap, 320);

                    InputImage detectionImage = InputImage.fromBitmap(compressedBitmap, 0);

                    stopMoment = new Date().getTime();
                    timeElapsedFromLastCapture = stopMoment - lastCaptureTime;

                    detector
                            .process(detectionImage)
                            .addOnSuccessListener(faces -> {
                                try{
                                    long resultMoment = new Date().getTime();
                                    long timeElapsedFromCapture = resultMoment - lastCaptureTime;

                                    // If the message is no longer the wait message, the user moved
                                    // during the capture, so this still is thrown away and
                                    // checking starts again.
                                    if (!messageResId.equals(R.string.evladex_selfie_aguarde_um_instante)) {
                                        isCapturing = false;
                                        baseMessageResId = R.string.evladex_selfie_posicione_o_rosto;
                                        startFaceCheck();
                                        return;
                                    }
                                    if (state == null) {
                                        return;
                                    }
                                    int facecount = faces.size();
                                    // Accepts exactly one face, or more than one only when
                                    // state.multipleFaces is set; zero faces always resets.
                                    boolean hasFaces = facecount == 1 || (facecount > 1 && state.multipleFaces);
                                    if (!hasFaces) {
                                        activity.runOnUiThread(() -> resetCapture());
                                        startFaceCheck();
                                        isCapturing = false;
                                        return;
                                    }

                                    // picks the face with the widest bounding box
                                    Face bestFace = null;
                                    for (Face face : faces) {
                                        if (bestFace != null) {
                                            Rect bestBounds = bestFace.getBoundingBox();
                                            Rect candidateBounds = face.getBoundingBox();
                                            int bestArea = bestBounds.width() * bestBounds.width();
                                            if (candidateBounds.width() * candidateBounds.width() <= bestArea) {
                                                continue;
                                            }
                                        }
                                        bestFace = face;
                                    }
                                    Rect faceBounds = bestFace.getBoundingBox();
                                    Bitmap rawFaceBitmap = null;
                                    // A thumbnail is made only for the first stage and only when a
                                    // success screen is wanted; otherwise it stays null.
                                    if (state.proximity == Proximity.LONGE && state.showSuccessScreen) {
                                        rawFaceBitmap = ImageUtils.compressAndDecode(fullSizeBitmap);
                                    }

                                    boolean isTooDark = false;
                                    if (state.luminosityCheck) {
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        Bitmap bitmapToSave;
                                        try {
                                            Runtime.getRuntime().gc();
                                            // The face crop can reach past the scaled bitmap's
                                            // edges, which makes createBitmap throw; the catch
                                            // then measures the whole scaled bitmap.
                                            Bitmap.createBitmap(compressedBitmap
                                                            , faceBounds.left
                                                            , faceBounds.top
                                                            , faceBounds.width()
                                                            , faceBounds.height()
                                                    ).compress(Bitmap.CompressFormat.JPEG, 75, stream);
                                            bitmapToSave = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.toByteArray().length);
                                        } catch (Exception e) {
                                            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                                            bitmapToSave = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.toByteArray().length);
                                        }
                                        // too dark when more than 80% of the pixels have a luminance below 150
                                        float total = bitmapToSave.getWidth() * bitmapToSave.getHeight();
                                        float c = 0;
                                        int sz = bitmapToSave.getWidth() * bitmapToSave.getHeight();
                                        int[] pixels = new int[sz];
                                        bitmapToSave.getPixels(pixels, 0, bitmapToSave.getWidth(), 0, 0, bitmapToSave.getWidth(), bitmapToSave.getHeight());
                                        for (int i = 0; i < sz; i++) {
                                            int p = pixels[i];
                                            double luminancePixel = 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
                                            if (luminancePixel < 150) {
                                                c++;
                                            }
                                        }
                                        bitmapToSave.recycle();
                                        isTooDark = (c / total) > 0.8f;
                                    }

                                    if (isTooDark) {
                                        activity.runOnUiThread(() -> onLowLight());
                                        startFaceCheck();
                                        isCapturing = false;
                                    } else if (state.proximity == Proximity.LONGE) {
                                        resultMoment = new Date().getTime();
                                        timeElapsedFromCapture = resultMoment - lastCaptureTime;
                                        state.imagePath = savePath + fileName;
                                        state.proximity = Proximity.PERTO;
                                        state.capturedImage = fullSizeBitmap;
                                        state.thumbnail = rawFaceBitmap;
                                        messageResId = R.string.evladex_selfie_aproxime_o_aparelho;
                                        baseMessageResId = R.string.evladex_selfie_posicione_o_rosto;
                                        detectionLog.record(new LabeledTimedMessage("selfieB.jpg"));

                                        startFaceCheck();
                                        isCapturing = false;
                                    } else {
                                        resultMoment = new Date().getTime();
                                        timeElapsedFromCapture = resultMoment - lastCaptureTime;

                                        // Guards the second stage so success is reported once,
                                        // even if two detections finish here.
                                        if (analysisDone)
                                            return;
                                        analysisDone = true;

                                        state.faceImage = fullSizeBitmap;
                                        // Stops the camera and sensor before reporting, so no
                                        // frame or tilt event can change the state the callback
                                        // gets.
                                        cameraProvider.unbindAll();
                                        if (cameraSession != null) {
                                            ((FaceAnalyzer) cameraSession).release();
                                        }
                                        sensorManager.unregisterListener(SelfieView.this);
                                        detectionLog.enabled = false;
                                        activity.runOnUiThread(() -> onSuccess());

                                        cancelFaceCheckTimer();
                                        isCapturing = false;
                                    }
                                } catch(NullPointerException e){
                                    e.getMessage();
                                    baseMessageResId = R.string.evladex_selfie_posicione_o_rosto;
                                    isCapturing = false;
                                }
                            })
                            .addOnFailureListener(e -> {
                                // A detection failure resets the message and restarts checking
                                // through onRetry; the detector is closed on every outcome by the
                                // complete listener.
                                activity.runOnUiThread(() -> onRetry());
                            })
                            .addOnCompleteListener(task -> detector.close());
                } catch(NullPointerException e){
                    e.getMessage();
                    baseMessageResId = R.string.evladex_selfie_posicione_o_rosto;
                    isCapturing = false;
                }
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                // A failed capture only clears the gate; the face-check timer was not cancelled on
                // this path, so it keeps running.
                baseMessageResId = R.string.evladex_selfie_posicione_o_rosto;
                isCapturing = false;
            }

            // Clears imagePath only when proximity is the constant at ordinal 1, so a path set by
            // an earlier stage is dropped.
            private void resetCapture() {
                resetMessage();
                if (state.proximity.ordinal() == 1) {
                    state.imagePath = "";
                }
            }

            private void onLowLight() {
                resetMessage();
                if (state.proximity.ordinal() == 1) {
                    state.imagePath = "";
                }
                // Reports the low-light error through the view's own onError, which stops both
                // timers and calls the callback.
                SelfieView.this.onError(SelfieErrorCode.ERRO_BAIXA_LUMINOSIDADE.toMessage());
            }

            private void onSuccess() {
                // result.value carries the whole session, with both images, the thumbnail,
                // imagePath and the event log.
                Result result = new Result<>();
                state.events = detectionLog.events;
                result.ok = true;
                result.value = state;
                cancelFaceCheckTimer();
                cancelTimeoutTimer();
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            private void onRetry() {
                try{
                    resetMessage();
                    if (state.proximity.ordinal() == 1) {
                        state.imagePath = "";
                    }
                    startFaceCheck();
                } catch(NullPointerException e){
                    e.getMessage();
                }
                // Runs even when the reset above threw, so the capture gate always opens again.
                baseMessageResId = R.string.evladex_selfie_posicione_o_rosto;
                isCapturing = false;
            }
        });
    }


    /**
     * With a single camera id, the first id is used for both values. lensFacing 0 selects
     * the value of the second id.
     */
    public int getCamerasMegaPixel() throws CameraAccessException {
        // Reads the pixel array size of the first two camera ids and picks the one chosen by
        // state.cameraFacing.
        int megapixels = 0;

        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        String[] cameraIds = manager.getCameraIdList();

        int maxresolution = 0;
        CameraCharacteristics characteristics
                = manager.getCameraCharacteristics(cameraIds[0]);
        float x = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getWidth();
        float y = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getHeight();
        maxresolution = computeMegaPixel(x, y);

        CameraCharacteristics characteristics1 = manager.getCameraCharacteristics(cameraIds.length > 1 ? cameraIds[1] : cameraIds[0]);
        x = characteristics1.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getWidth();
        y = characteristics1.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getHeight();
        int maxResolution1 = computeMegaPixel(x, y);

        megapixels = (state.cameraFacing == 0) ? maxResolution1 : maxresolution;

        return megapixels;
    }

    /**
     * Divides the pixel count by 1,024,000 and rounds; example: 4000x3000 = 12,000,000, /
     * 1,024,000 = 11.72, giving 12.
     */
    public int computeMegaPixel(float x, float y) {
        float mp = x * y;
        mp = mp / 1024000;
        return Math.round(mp);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        sensorReady = true;
        boolean isInVerticalMode = false;

        // Flat on a table, z is near 9.8 and fails; tilted sideways past |x| 5 also fails. Either
        // case shows the hold-vertical message and cancels the capture gate.
        if (Math.abs(z) > 6.0 || Math.abs(x) > 5.0) {
            isInVerticalMode = true;
        }

        if (isInVerticalMode) {
            messageResId = R.string.evladex_selfie_posicione_o_aparelho_na_vertical;
            // Resets the overlay and base message, so the next face-check tick shows the vertical
            // message and cancels any pending capture.
            resetMessage();
            isCapturing = false;
        }

        // isVertical is true only when the tilt test passed, so setMessageResId ignores other
        // messages until the device is upright again.
        isVertical = !isInVerticalMode;
    }

    @Override
    public void onAccuracyChanged(Sensor accelerometerSensor, int i) {
    }

    private void onImageCaptured(ImageProxy imageProxy) {
        // Runs on cameraExecutor for every analysis frame kept by the backpressure strategy.
        imageRotation = imageProxy.getImageInfo().getRotationDegrees();
        // The frame goes to the session through its ImageSaver interface; any failure, a failed
        // cast included, is only printed.
        try {
            ((ImageSaver) cameraSession).save(imageProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the accelerometer timeout re-arm its check.
     */
    public static void setHasSensorData(SelfieView view, boolean ready) {
        // Static so that AccelerometerTimeoutTask, which receives the view, can set the flag.
        view.sensorReady = ready;
    }

    @Override
    public void onError(ErrorData error) {
        Result result = new Result<>();
        // The message id from the error is resolved to text through stringProvider before it is
        // wrapped in Erro.
        String message = stringProvider.getText(error.messageResId);
        Erro erro = new Erro(error.code, message, error.captureId);
        result.ok = false;
        result.error = erro;
        cancelFaceCheckTimer();
        cancelTimeoutTimer();
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Called from outside this class; while the device is not upright the change is dropped, so
     * the vertical message stays until the tilt clears.
     */
    public void setMessageResId(Integer messageResId) {
        if (isVertical == false) {
            return;
        }
        this.messageResId = messageResId;
    }


    /**
     * Resets only the overlay color and base message; messageResId stays as it is, so the next
     * tick still sees a wait message if one is set.
     */
    public void resetMessage() {
        postOverlayUpdate(primaryColor);
        baseMessageResId = R.string.evladex_selfie_posicione_o_rosto;
    }

    /**
     * Does nothing once stringProvider or activity has been cleared by detach, so late timer ticks
     * cannot touch the views.
     */
    public final void postMessage(Integer msg) {
        if (stringProvider != null) {
            Activity activity = this.activity;
            if (activity != null) {
                activity.runOnUiThread(() -> showMessageOnUi(msg));
            }
        }
    }

    private void showMessageOnUi(Integer msg) {
        try{
            String message = stringProvider.getText(msg);
            tvMessage.setText(message);
            tvMessage.setContentDescription(stringProvider.getText(msg));
            updateIconVisibility(msg);

        } catch(Exception e){
            e.getMessage();
        }
    }

    public final void updateIconVisibility(Integer msg){

        ImageView icon = iconDescription;
        try{
            // The icon shows only with the wait message and is hidden for every other message.
            if(msg.equals(R.string.evladex_selfie_aguarde_um_instante)){
                icon.setVisibility(VISIBLE);
            }
            else{
                icon.setVisibility(GONE);
            }
        } catch(Exception e){
            e.getMessage();
        }

    }

    public final void postOverlayUpdate(Integer color) {
        Activity activity = this.activity;
        if (activity == null) return;
        activity.runOnUiThread(() -> updateTemplateOverlay(color));
    }

    private void updateTemplateOverlay(final Integer color) {
        // layers is also read while drawing, so it is changed only under templateOverlay.lock.
        TemplateOverlay templateOverlay = findViewById(R.id.template_overlay);
        synchronized (templateOverlay.lock) {
            templateOverlay.layers.clear();
        }
        templateOverlay.postInvalidate();
        // The oval is rebuilt on every color change; primaryColor means idle and highlightColor
        // means a capture is pending.
        OvalLayer layer = new OvalLayer(templateOverlay, state, color, backgroundColor);
        synchronized (templateOverlay.lock) {
            templateOverlay.layers.add(layer);
        }
        templateOverlay.postInvalidate();

        try {
            // Example with a 720x1600 view: tempHeight 1200, reduction 1 - 0.6 - 0.19 = 0.21,
            // difference 720*0.7*1.21/0.8 = 762.3; with a 100 px description the shift is -(381.15
            // + 50), giving -431.
            float tempHeight = getHeight() * 0.75f;
            float proptorionalReduction = 1f - getWidth() / tempHeight - 0.19f;
            float width = getWidth();

            final LinearLayout llContainerDescription = findViewById(R.id.ll_container_description);

            // places the description above the oval
            float overlayAppliedDifference = (float) (width * 0.7f * (proptorionalReduction + 1.0)) / 0.8f;
            // getHeight()/2 is integer division, so an odd description height loses half a pixel.
            int newPosition = (int) -(overlayAppliedDifference / 2 + llContainerDescription.getHeight() / 2);

            llContainerDescription.setTranslationY(newPosition);
        } catch (Exception e) {
        }
    }

    /**
     * Safe to call more than once, since the field is set to null after the first cancel.
     */
    public final void cancelFaceCheckTimer() {
        try {
            if (faceCheckTimer != null) {
                faceCheckTimer.cancel();
                faceCheckTimer.purge();
                faceCheckTimer = null;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final void cancelTimeoutTimer() {
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Stops both timers before onError, which stops them again and reports the cancel error to the
     * callback.
     */
    private void onCloseClicked(View view) {
        cancelFaceCheckTimer();
        cancelTimeoutTimer();
        onError(SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.toMessage());
    }
}
