/*
 * Drives one selfie capture from start to result: it checks camera permission, runs a license
 * check, fetches a token, shows the camera screen and sends the capture for liveness processing,
 * then reports the outcome to the host activity and to a static JSON callback. Each background
 * step is an AsyncTask whose completion method starts the next step, and the last task started is
 * kept in task so that a retry can rerun the step that failed. Token validity and the upload
 * window are tracked through startTime, elapsedBase and deadline. The static finished flag keeps
 * late results from being delivered again.
 */
package br.com.evladex.sdk.android.selfielib;

import android.location.LocationManager;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.evladex.sdk.android.selfielib.activities.SelfieActivity;
import br.com.evladex.sdk.android.selfielib.models.Erro;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SelfieFlowController implements StatusListener2, ListenerRegistry, StepListener {

    public final AppCompatActivity context;
    public final SelfieSession session;
    public Fragment currentFragment = null;
    public final SelfieHost host;
    public final SelfieTexts textConfig;
    public final LocationHelper locationHelper;
    /**
     * Kept so that onLocationFound can unregister it from the location manager after the first
     * fix.
     */
    public LocationSampler locationListener;
    public final DeviceInfo sessionInfo;
    /**
     * Static, so every controller instance shares it; finishFlow sets it, resetFlow clears it, and
     * the result handlers check it before delivering anything.
     */
    public static boolean finished = false;
    public Erro lastError;
    /**
     * Handed to the host in finishFlow; it holds the session on success and an Erro otherwise.
     */
    public final Result<SelfieSession, Erro> result = new Result<>();
    /**
     * The background step started last; showRetryScreen uses its type to decide which step to
     * rerun.
     */
    public AsyncTask<String, Integer, Result<SelfieSession, ErrorData>> task;
    public final AttemptCounter captureTimer;
    public final ProcessTimer processTimer;
    public final ProgressCounterTask heartbeatTask;
    /**
     * Token validity span in ms, set after the token task succeeds; for example, retryCount 1
     * gives 600000. A value of 0 means the token step has not yet succeeded.
     */
    public long elapsedBase = 0;
    public long startTime = 0;
    /**
     * End of the upload window in ms, 270000 after the token was obtained; once it has passed, a
     * session with retries fetches a new token before uploading.
     */
    public long deadline = 0;
    public List<ProgressListener2> listeners = new ArrayList<>();
    public int progress = 0;
    /**
     * Last value reported by the heartbeat task; it is sent as "time" in the callback and passed
     * to the liveness task.
     */
    public Integer lastStatus = 0;

    /**
     * Builds the helpers, starts location updates, registers itself as the heartbeat listener and
     * then calls resetFlow, which may already start the license task or ask for camera permission.
     * host must be a SelfieActivity, because every step casts it.
     */
    public SelfieFlowController(
      AppCompatActivity context,
      SelfieSession session,
      Fragment fragment,
      SelfieHost host,
      SelfieTexts textConfig
    ) {
        this.context = context;
        this.session = session;
        currentFragment = null;
        this.host = host;
        this.textConfig = textConfig;
        captureTimer = new AttemptCounter(context);
        processTimer = new ProcessTimer(context);
        DeviceInfoProvider collector = new DeviceInfoProvider(context);
        locationHelper = new LocationHelper(context);
        sessionInfo = collector.getDeviceInfo();
        locationListener = new LocationSampler(this::onLocationFound);
        locationHelper.startLocationUpdates(locationListener);
        heartbeatTask = new ProgressCounterTask();
        heartbeatTask.listener = this;
        resetFlow();
    }

    private void onTokenProgress(int value) { setProgress(value); }
    private void onLivenessProgress(int value) { setProgress(value); }
    /**
     * Final step after the liveness task; a result arriving after finishFlow is dropped. On
     * failure the error is shown, the attempt counter grows, the image is stored, and a "falha"
     * callback carries either the base64 text or the file path, depending on storageMode. On
     * success the session becomes the result and a "sucesso" callback is sent before finishFlow;
     * if any of that throws, a camera error becomes the result instead.
     */
    private void handleProcessResult(Result<SelfieSession, ErrorData> result) {
        if (this.finished) {
            return;
        }
        if (!result.ok) {
            this.lastError = ((SelfieActivity) host).toError(result.error);
            showError(this.lastError);
            captureTimer.increment();
            // releaseBitmaps has to run before sendCallback, so that base64Image or the saved file
            // exists when the callback reads it.
            this.releaseBitmaps();
            if (session != null) {
                if (session.storageMode.contains(ConfigKey.base64.decode())) {
                    this.sendCallback(this.lastError, this.session.base64Image, "", "falha");
                } else {
                    this.sendCallback(this.lastError, "", this.session.imagePath, "falha");
                }
            }
        } else {
            try {
                this.releaseBitmaps();
                this.result.setValue(this.session);
                if (!this.finished) {
                    if (session != null) {
                        if (session.storageMode.contains(ConfigKey.base64.decode())) {
                            this.sendCallback(this.lastError, this.session.base64Image, "", "sucesso");
                        } else {
                            this.sendCallback(this.lastError, "", this.session.imagePath, "sucesso");
                        }
                    }
                    finishFlow();
                }
            } catch (Exception e) {
                e.getMessage();
                if (!this.finished) {
                    this.lastError = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_CAMERA.toMessage());
                    this.result.setError(this.lastError);
                    finishFlow();
                }
            } finally {
                // This finally block belongs only to the success branch, so only a success resets
                // the attempt counter and the accumulated process time.
                captureTimer.reset();
                processTimer.resetProcessTime();
            }
        }
    }

    /**
     * Sends a JSON summary to the static liveness callback when one is set. For "falha", the code,
     * id and description come from error, which must then be non-null; otherwise the code is 19
     * and the session captureId and the success text are used. If building the JSON throws, the
     * partly filled object is still sent.
     */
    public final void sendCallback(Erro error, String base64Value, String imagePath, String status) {
        if (SelfieActivity.callbackProcessamentoLiveness != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                String currentDate =
                  new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                int errorCode;
                if (status.equals("falha")) {
                    errorCode = error.getCodigo();
                } else {
                    errorCode = 19;
                }
                jsonObject.put("code", errorCode);
                jsonObject.put("status", status);
                jsonObject.put("id", status.equals("falha") ? error.getId() : this.session.captureId);
                jsonObject.put("description",
                  status.equals("falha") ? error.getDescricao() : context.getResources().getString(SelfieErrorCode.SUCESSO_CAPTURA_IMAGEM.messageResId)
                );
                jsonObject.put("captureHour", currentDate);
                // Carries the last heartbeat progress value, not a clock reading.
                jsonObject.put("time", lastStatus);
                // The path wins when it is non-empty; for example, path "" and base64 "abc" sends
                // "abc".
                jsonObject.put("image", !imagePath.equals("") ? imagePath : base64Value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SelfieActivity.callbackProcessamentoLiveness.onCallback(jsonObject);
        }
    }

    /**
     * Stores the captured image either as base64 in the session or as a file at imagePath, using
     * the quality derived from compressionQuality, and then recycles and clears both bitmaps.
     * Encoding must come before recycle, because a recycled bitmap can no longer be read, and both
     * capturedImage and faceImage must be non-null.
     */
    public final void releaseBitmaps() {
        if (session.storageMode.contains("base64")) {
            String base64 = ImageUtils.toBase64(session.capturedImage, ImageUtils.computeQuality(session.compressionQuality));
            session.base64Image = base64;
        } else {
            ImageUtils.saveBitmap(session.capturedImage, session.imagePath, session.quality, ImageUtils.computeQuality(session.compressionQuality));
        }
        session.capturedImage.recycle();
        session.faceImage.recycle();
        session.capturedImage = null;
        session.faceImage = null;
    }

    /**
     * Completion of the license check: on success the token task starts; otherwise the error
     * screen is shown.
     */
    private void handleRetryResult(Result<SelfieSession, ErrorData> result) {
        if (!result.ok) {
            this.lastError = ((SelfieActivity) host).toError(result.error);
            showError(this.lastError);
        } else {
            startLoadTask();
        }
    }

    /**
     * Completion of the token refetch started by retryUpload: on success the upload window
     * restarts and the upload begins.
     */
    private void handleCaptureResult(Result<SelfieSession, ErrorData> result) {
        if (!result.ok) {
            this.lastError = ((SelfieActivity) host).toError(result.error);
            showError(this.lastError);
        } else {
            // upload window of 270 seconds from now
            deadline = new Date().getTime() + 270000L;
            startUploadTask();
        }
    }

    /**
     * Handles the camera step's result, destroying the camera fragment first even when the flow
     * has already finished. A user cancel leads to the exit screen, whose stay option returns to
     * the camera; any other error counts as a failed attempt and shows the error screen. On
     * success the device info receives the events, camera side, quality parameter and tag, and a
     * loading screen appears before the upload.
     */
    private void handleLivenessResult(CameraFragment captureFragment, Result<SelfieSession, Erro> result) {
        captureFragment.onDestroy();
        if (this.finished) {
            return;
        }
        if (!result.ok) {
            this.lastError = result.error;
            if (lastError.getCodigo() != SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.toMessage().code) {
                captureTimer.increment();
                showError(this.lastError);
            } else {
                showErrorScreen(this::showTransition);
            }
            return;
        }
        sessionInfo.events = result.value.events;
        // A cameraFacing of 0 is reported as "front" and any other value as "back".
        sessionInfo.cameraFacing = (result.value.cameraFacing == 0) ? "front" : "back";
        List<IntegerParam> intParams = Collections.singletonList(new IntegerParam(ImageUtils.computeQuality(session.compressionQuality)));
        JsonItemList sensorParams = new JsonItemList(intParams);
        sessionInfo.sensorItems = sensorParams.toJson();
        sessionInfo.sessionTag = new KeyValuePair(this.session.tag, KeyValuePair.platform);
        currentFragment = LoadingFragment.newInstance(this.session, textConfig.textConfig, true, this);
        ((SelfieActivity) host).showFragment(currentFragment, TransitionDirection.RIGHT_TO_LEFT);
        if (isTokenExpired()) {
            this.lastError = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_TOKEN_EXPIRED.toMessage());
            showError(this.lastError);
            captureTimer.increment();
        } else {
            long now = new Date().getTime();
            // For example, with retryCount 1 and more than 270000 ms since the token was obtained,
            // retryUpload fetches a new token instead of uploading at once.
            if (session.retryCount != 0 && deadline < now) {
                retryUpload();
                return;
            }
            startUploadTask();
        }
    }

    /**
     * Retry action for connection and server errors: shows a loading screen at progress 0 and
     * reruns the step whose task ran last. A token task with elapsedBase still 0 means the first
     * token was never obtained, so the token is fetched again from scratch; otherwise the upload
     * path is retried through retryUpload.
     */
    private void showRetryScreen() {
        currentFragment = LoadingFragment.newInstance(this.session, textConfig.textConfig, false, this);
        setProgress(0);
        ((SelfieActivity) host).showFragment(currentFragment, TransitionDirection.RIGHT_TO_LEFT);
        if (task instanceof LicenseCheckTask) {
            startSendTask();
        } else if (task instanceof TokenTask) {
            if (elapsedBase == 0) {
                startLoadTask();
            } else {
                retryUpload();
            }
        } else if (task instanceof LivenessCheckTask) {
            startUploadTask();
        }
    }

    private void showErrorNow(Erro error) {
        showError(error);
    }

    /**
     * Close action for connection errors: it goes through the exit confirmation, and choosing to
     * stay shows the same error again.
     */
    private void showErrorLater(Erro error) {
        showErrorScreen(() -> showErrorNow(error));
    }

    /**
     * Retry action for other errors: creates a loading fragment and sets progress to 0, then opens
     * the camera step, which replaces currentFragment before the loading fragment is shown.
     */
    private void showNextScreen() {
        currentFragment = LoadingFragment.newInstance(this.session, textConfig.textConfig, false, this);
        setProgress(0);
        showStep(TransitionDirection.NO_ANIMATION);
    }

    /**
     * Ends the flow with a user-cancel error but, unlike cancelCapture, sends no JSON callback and
     * leaves the heartbeat running.
     */
    private void cancelAndFinish() {
        Erro error = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.toMessage());
        this.lastError = error;
        if (!finished) {
            result.setError(error);
            finishFlow();
        }
    }

    private void showTransition() {
        showStep(TransitionDirection.NO_ANIMATION);
    }

    /**
     * Completion of the token task: starts the token clock and the upload window, then opens the
     * camera. For example, retryCount 0 gives elapsedBase 300000, so the token counts as expired 5
     * minutes after startTime, while deadline falls 270000 ms after it.
     */
    private void handleInitResult(Result<SelfieSession, ErrorData> result) {
        if (!result.ok) {
            this.lastError = ((SelfieActivity) host).toError(result.error);
            showError(this.lastError);
        } else {
            startTime = new Date().getTime();
            deadline = startTime + 270000L;
            // 5 minutes per allowed retry
            elapsedBase = (session.retryCount + 1) * 300000L;
            setProgress(100);
            showStep(TransitionDirection.NO_ANIMATION);
        }
    }

    /**
     * Close action for other errors: the exit confirmation comes first, and choosing to stay shows
     * the error again.
     */
    private void retryWithError(Erro error) {
        showErrorScreen(() -> handleErrorRetry(error));
    }

    /**
     * Close action on the camera error screen: choosing to stay after the exit confirmation runs
     * checkCamera again.
     */
    private void restartCapture() {
        showErrorScreen(this::checkCamera);
    }

    private void handleErrorRetry(Erro error) {
        showError(error);
    }

    /**
     * Reached when camera permission is refused. The flow ends if the camera error is one to skip;
     * otherwise an error screen appears whose retry asks for permission again through
     * showInfoScreen.
     */
    public void checkCamera() {
        cancelTasks();
        this.lastError = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_CAMERA.toMessage());
        if (shouldSkipError(this.lastError)) {
            if (!this.finished) {
                result.setError(this.lastError);
                finishFlow();
            }
        } else {
            ErrorFragment cameraErrorFragment = ErrorFragment.newInstance(this.lastError, textConfig.textConfig);
            cameraErrorFragment.closeAction = this::restartCapture;
            cameraErrorFragment.retryAction = this::showInfoScreen;
            cameraErrorFragment.secondaryAction = this::cancelCapture;
            currentFragment = cameraErrorFragment;
            ((SelfieActivity) host).showFragment(cameraErrorFragment, TransitionDirection.RIGHT_TO_LEFT);
        }
    }

    /**
     * Shows a loading screen and asks again for camera permission; the answer arrives in onResult.
     */
    private void showInfoScreen() {
        Fragment cameraErrorFragment = LoadingFragment.newInstance(this.session, textConfig.textConfig, false, this);
        currentFragment = cameraErrorFragment;
        ((SelfieActivity) host).showFragment(cameraErrorFragment, TransitionDirection.RIGHT_TO_LEFT);
        SelfieActivity selfieActivity = (SelfieActivity) host;
        selfieActivity.requestCameraPermission();
    }

    /**
     * Opens the camera step. Old bitmaps are recycled and the proximity and image path reset, so
     * that a new capture holds no data from an earlier one; the fragment's result goes to
     * handleLivenessResult.
     */
    public void showStep(TransitionDirection direction) {
        try {
            // An AsyncTask can run only once; on later calls execute throws IllegalStateException,
            // which is swallowed here, so the heartbeat starts only on the first call.
            heartbeatTask.execute(0, 0, 0);
        } catch (Exception ex) {
            ex.getMessage();
        }
        session.proximity = Proximity.LONGE;
        session.imagePath = "";
        if (session.capturedImage != null) {
            session.capturedImage.recycle();
            session.capturedImage = null;
        }
        if (session.faceImage != null) {
            session.faceImage.recycle();
            session.faceImage = null;
        }
        // Requests collection of the bitmaps just released before the camera allocates new ones.
        System.gc();
        CameraFragment captureFragment = new CameraFragment();
        captureFragment.textProvider = textConfig;
        captureFragment.listener = result -> handleLivenessResult(captureFragment, result);
        captureFragment.state = this.session;
        this.currentFragment = captureFragment;
        ((SelfieActivity) host).showFragment(captureFragment, direction);
    }

    /**
     * Exit confirmation: when confirmExit is set, leaving calls cancelCapture while staying or
     * closing runs callback; when it is not set, or there is no session, the capture is cancelled
     * at once.
     */
    public final void showErrorScreen(CompletionListener callback) {
        if (this.session != null && this.session.confirmExit) {
            ExitConfirmationFragment exitFragment = new ExitConfirmationFragment();
            exitFragment.closeAction = callback;
            exitFragment.positiveAction = this::cancelCapture;
            exitFragment.negativeAction = callback;
            currentFragment = exitFragment;
            ((SelfieActivity) host).showFragment(exitFragment, TransitionDirection.NO_ANIMATION);
        } else {
            cancelCapture();
        }
    }

    /**
     * Keeps the fix in the device info and, when location permission is held, unregisters the
     * sampler so that later fixes no longer replace it.
     */
    private void onLocationFound(CaptureMetrics result) {
        sessionInfo.location = result;
        LocationHelper helper = locationHelper;
        LocationSampler listener = this.locationListener;
        if (helper.hasLocationPermission()) {
            LocationManager manager = helper.locationManager;
            if (manager != null) {
                manager.removeUpdates(listener);
            }
        }
    }

    @Override
    public void onFinished() {
    }

    /**
     * Heartbeat progress, stored for the callback's "time" field and for the liveness task.
     */
    @Override
    public void onProgress(Integer progress) {
        this.lastStatus = progress;
    }

    /**
     * Answer to the camera permission request: when every permission is granted, the loading
     * screen is shown if it is not already current and the license check starts; otherwise the
     * camera error path runs.
     */
    @Override
    public void onResult(boolean allGranted) {
        if (allGranted) {
            if (!(currentFragment instanceof LoadingFragment)) {
                Fragment cameraErrorFragment = LoadingFragment.newInstance(this.session, this.textConfig.textConfig, false, this);
                currentFragment = cameraErrorFragment;
                ((SelfieActivity) host).showFragment(cameraErrorFragment, TransitionDirection.NO_ANIMATION);
            }
            startSendTask();
        } else {
            checkCamera();
        }
    }

    /**
     * Stops the heartbeat, sends a "falha" callback with no image, and ends the flow with a
     * user-cancel error unless the flow has already finished.
     */
    public final void cancelCapture() {
        cancelTasks();
        Erro error = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.toMessage());
        this.lastError = error;
        this.sendCallback(this.lastError, "", "", "falha");
        if (!finished) {
            result.setError(this.lastError);
            finishFlow();
        }
    }

    /**
     * Hands the result to the host and then sets the static finished flag, which makes the later
     * result handlers do nothing.
     */
    public final void finishFlow() {
        ((SelfieActivity) host).onResult(result);
        captureTimer.getAttemptCount();
        finished = true;
    }

    @Override
    public void addListener(ProgressListener2 listener) {
        // A listener that is already registered is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ProgressListener2 listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public final void startLoadTask() {
        // Token task; its completion goes to handleInitResult, and its progress goes to the
        // listeners.
        task = new TokenTask(session, context, this::handleInitResult, this::onTokenProgress).execute();
    }

    public final void startSendTask() {
        // License check task; its completion goes to handleRetryResult.
        task = new LicenseCheckTask(session, context, this::handleRetryResult, this::setProgress).execute();
    }

    /**
     * Starts liveness processing with the device info JSON and the last heartbeat value, unless
     * the token has expired, which counts as a failed attempt.
     */
    public final void startUploadTask() {
        cancelTasks();
        if (isTokenExpired()) {
            this.lastError = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_TOKEN_EXPIRED.toMessage());
            showError(this.lastError);
            captureTimer.increment();
        } else {
            ResultJsonBuilder json = new ResultJsonBuilder(sessionInfo);
            task = new LivenessCheckTask(
              session,
              context,
              json.toJson(),
              this::handleProcessResult,
              this::onLivenessProgress,
              lastStatus
            ).execute();
        }
    }

    /**
     * Before handleInitResult runs, startTime and elapsedBase are both 0, so this returns true for
     * any current time.
     */
    public final boolean isTokenExpired() {
        long now = new Date().getTime();
        return (startTime + elapsedBase < now);
    }

    /**
     * Cancels the heartbeat task with interruption; any exception is swallowed.
     */
    public final void cancelTasks() {
        try {
            heartbeatTask.cancel(true);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Clears finished and elapsedBase, then starts the license check if camera permission is held
     * and asks for it otherwise. When the stored start is not on the same day, the accumulated
     * process time and the attempt counter are reset.
     */
    public final void resetFlow() {
        finished = false;
        elapsedBase = 0;
        if (((SelfieActivity) host).hasCameraPermission()) {
            if (!(currentFragment instanceof LoadingFragment)) {
                LoadingFragment cameraFragment = (LoadingFragment) LoadingFragment.newInstance(this.session, this.textConfig.textConfig, false, this);
                currentFragment = cameraFragment;
                ((SelfieActivity) host).showFragment(cameraFragment, TransitionDirection.NO_ANIMATION);
            }
            startSendTask();
        } else {
          SelfieActivity selfieActivity = (SelfieActivity) host;
          selfieActivity.requestCameraPermission();
        }
        if (!processTimer.isSameDay()) {
            processTimer.resetProcessTime();
            captureTimer.reset();
        }
    }

    /**
     * Pushes the new value to every registered listener.
     */
    public final void setProgress(int value) {
        this.progress = value;
        for (ProgressListener2 list : listeners) {
            list.updateProgress(this.progress);
        }
    }

    /**
     * Lists the errors that end the flow without an error screen: every error when
     * session.skipErrors is set, and otherwise only the key validation, user cancel, token expiry
     * and accelerometer codes.
     */
    public boolean shouldSkipError(Erro error) {
        List<Integer> codes = Arrays.asList(
          SelfieErrorCode.ERRO_VALIDAR_CHAVE.toMessage().code,
          SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.toMessage().code,
          SelfieErrorCode.ERRO_TOKEN_EXPIRED.toMessage().code,
          SelfieErrorCode.ERRO_ACCELEROMETER.toMessage().code
        );
        return session.skipErrors || codes.contains(error.getCodigo());
    }

    /**
     * Either ends the flow for a skipped error or shows an error screen. Connection and server
     * errors get a retry that reruns the failed step and a secondary action that ends the flow
     * without a callback; other errors get a retry that returns to the camera and a secondary
     * action that cancels with a callback.
     */
    public final void showError(Erro error) {
        cancelTasks();
        if (shouldSkipError(error)) {
            if (!this.finished) {
                result.setError(this.lastError);
                finishFlow();
            }
        } else {
            List<Integer> modalCodes = Arrays.asList(
              SelfieErrorCode.ERRO_NO_CONECTAR_NO_SERVIDOR.toMessage().code,
              SelfieErrorCode.ERRO_SERVIDOR.toMessage().code
            );
            ErrorFragment errorFragment;
            if (modalCodes.contains(error.getCodigo())) {
                errorFragment = ErrorFragment.newInstance(error, this.textConfig.textConfig);
                errorFragment.retryAction = this::showRetryScreen;
                errorFragment.closeAction = () -> showErrorLater(error);
                errorFragment.secondaryAction = this::cancelAndFinish;
            } else {
                errorFragment = ErrorFragment.newInstance(error, this.textConfig.textConfig);
                errorFragment.retryAction = this::showNextScreen;
                errorFragment.closeAction = () -> retryWithError(error);
                errorFragment.secondaryAction = this::cancelCapture;
            }
            currentFragment = errorFragment;
            ((SelfieActivity) host).showFragment(errorFragment, TransitionDirection.RIGHT_TO_LEFT);
        }
    }

    /**
     * Upload with a token check: an expired token counts as a failed attempt; with no retries
     * configured the upload starts directly; otherwise a new token is fetched and
     * handleCaptureResult restarts the window before uploading.
     */
    public final void retryUpload() {
        if (isTokenExpired()) {
            this.lastError = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_TOKEN_EXPIRED.toMessage());
            showError(this.lastError);
            captureTimer.increment();
        } else if (session.retryCount == 0) {
            startUploadTask();
        } else {
            task = new TokenTask(session, context, this::handleCaptureResult, this::setProgress).execute();
        }
    }
}
