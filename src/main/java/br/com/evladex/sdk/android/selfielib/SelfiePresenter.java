/*
 * Runs a selfie liveness capture as a chain of screens and background tasks: an instruction
 * screen, camera permission, a license check, a token request, the camera, an optional token
 * renewal, and then a liveness submission. Progress from every task is broadcast to registered
 * listeners. Each task's callback either starts the next step or routes to handleError, which ends
 * the flow for blocking errors or shows an error screen whose buttons retry, confirm exit, or
 * cancel. The static processed flag is checked before several result reports so they are not
 * repeated; reset and restartCapture clear it. The session window is tracked by startTime,
 * expiryTime and timeoutMillis, which are zero until the first token request succeeds.
 */
package br.com.evladex.sdk.android.selfielib;

import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfiePresenter implements StatusListener2, ListenerRegistry, StepListener {
    /**
     * Static, so one value is shared by every presenter. It is set once a final result has been
     * delivered, and it is checked before reporting again or showing the preview.
     */
    public static boolean processed = false;
    /**
     * Token renewal deadline in epoch milliseconds, set 270000 ms after a token is obtained. On a
     * retry, passing it makes onFaceCheckDone renew the token before submitting.
     */
    public long expiryTime;
    /**
     * Epoch milliseconds when the first token succeeded. Together with timeoutMillis it bounds the
     * whole session in isExpired.
     */
    public long startTime;
    public final AppCompatActivity activity;
    public final SelfieHost host;
    public final SelfieSession session;
    public final SelfieTexts config;
    public Fragment currentFragment;
    public Erro lastError;
    public final AttemptCounter timer;
    public final ProcessTimer metrics;
    public final List<ProgressListener2> listeners = new ArrayList<>();
    public int progress;
    /**
     * Last value pushed through onProgress. It is passed to LivenessCheckTask and reported as time
     * in notifyCallback.
     */
    public Integer elapsedTime = 0;
    /**
     * Most recently started background task. restoreState checks its type to decide which step to
     * repeat.
     */
    public AsyncTask<String, Integer, Result<SelfieSession, ErrorData>> task;
    public final LocationHelper locationHelper;
    public LocationSampler locationListener;
    public final ProgressCounterTask captureTask;
    /**
     * Session length granted once the token arrives. Zero means no token has been obtained yet,
     * and restoreState relies on that.
     */
    public long timeoutMillis;
    public final DeviceInfo request;
    /**
     * Null until the first camera-permission denial, then true.
     */
    public Boolean initialized;
    public final Result<SelfieSession, Erro> result = new Result<>();

    public SelfiePresenter(AppCompatActivity activity, SelfieSession session, Fragment currentFragment, SelfieHost host, SelfieTexts config) {
        this.expiryTime = 0L;
        this.startTime = 0L;
        this.timeoutMillis = 0L;
        this.progress = 0;
        this.activity = activity;
        this.session = session;
        this.currentFragment = null;
        this.host = host;
        this.config = config;
        this.timer = new AttemptCounter(activity);
        this.metrics = new ProcessTimer(activity);
        final DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(activity);
        this.locationHelper = new LocationHelper(activity);
        this.request = deviceInfoProvider.getDeviceInfo();
        // Location sampling starts at construction. The sampler's callback hands its metrics to
        // stopLocationUpdates, which stores them and unregisters the sampler.
        this.locationHelper.startLocationUpdates(this.locationListener = new LocationSampler(metricas -> stopLocationUpdates(metricas)));
        this.captureTask = new ProgressCounterTask();
        this.captureTask.listener = this;
        // Clears any processed flag left by an earlier presenter and shows the instruction screen.
        reset();
    }

    public final void reset() {
        processed = false;
        this.timeoutMillis = 0L;
        this.showScreen(TransitionDirection.RIGHT_TO_LEFT);
    }

    @Override
    public void onResult(boolean permitida) {
        if (!permitida) {
            // True only on the second and later denials: the first call sees initialized as null,
            // yields false (animated slide-in) and then sets it, so later denials show the screen
            // without animation.
            boolean permissionGranted = initialized != null;
            if (initialized == null) initialized = true;
            handleCameraStart(permissionGranted);
        } else {
            resume();
        }
    }

    /**
     * Builds a camera error. When isBlockingError holds, the error is reported to the host once
     * and nothing is shown. Otherwise an error screen appears: retry goes back to the instruction
     * screen, close asks to confirm exit and, if declined, redisplays this error, and the
     * secondary action cancels.
     */
    public void handleCameraStart(boolean previouslyLaunched) {
        this.lastError = this.host.toError(SelfieErrorCode.ERRO_CAMERA.toMessage());
        if (this.isBlockingError(lastError)) {
            if (!processed) {
                result.setError(lastError);
                this.host.onResult(result);
                processed = true;
            }
            return;
        }
        final ErrorFragment errorFragment = ErrorFragment.newInstance(lastError, config.textConfig);
        errorFragment.retryAction = () -> this.showPreviousScreen();
        errorFragment.closeAction = () -> this.postRetryWithAnim();
        errorFragment.secondaryAction = () -> this.cancelCapture();
        this.currentFragment = errorFragment;
        host.showFragment(currentFragment,
                previouslyLaunched ? TransitionDirection.NO_ANIMATION
                        : TransitionDirection.RIGHT_TO_LEFT);
    }

    public void resume() {
        // Avoids stacking a second loading screen when one is already current.
        if (!(this.currentFragment instanceof LoadingFragment)) {
            this.currentFragment = LoadingFragment.newInstance(session, config.textConfig, false, this);
            this.host.showFragment(currentFragment, TransitionDirection.RIGHT_TO_LEFT);
        }
        startLiveness();
        // The attempt count and process time are cleared whenever metrics.isSameDay reports false.
        if (!this.metrics.isSameDay()) {
            this.metrics.resetProcessTime();
            this.timer.reset();
        }
        // Records the start of this run in epoch milliseconds.
        this.metrics.writeValue("timeInitial", Long
                .toString(new Date()
                        .getTime()));
    }

    public final void startLiveness() {
        session.hasFailed();
        // The license check is the first network step. onResumeResult continues with
        // startFaceCheck on success or hands the error to handleError.
        this.task = new LicenseCheckTask(this.session, this.activity, result -> onResumeResult(result), progress -> this.relayProgressEnd(progress)).execute();
    }

    private void onResumeResult(Result<SelfieSession, ErrorData> result) {
        if (!result.ok) {
            this.lastError = this.host.toError(result.error);
            this.handleError(lastError);
            return;
        }
        this.startFaceCheck();
    }

    public final void startFaceCheck() {
        // Requests the token. On success, onUploadResult opens the camera and starts the session
        // clock.
        this.task = new TokenTask(this.session, this.activity, result -> this.onUploadResult(result), progress -> this.relayProgressStart(progress)).execute();
    }

    private void onUploadResult(Result<SelfieSession, ErrorData> result) {
        if (!result.ok) {
            this.lastError = this.host.toError(result.error);
            this.handleError(lastError);
            return;
        }
        // Forces the bar to 100 so listeners see the token step as complete.
        this.setProgress(100);
        this.restartCapture();
        this.startTime = new Date().getTime();
        // Renewal is due 270000 ms (4.5 minutes) after start, inside the session window of
        // (retryCount + 1) × 300000 ms set below; for example 300000 ms on a first try and 900000
        // ms with retryCount 2.
        long expiryTime = 270000;
        this.expiryTime = this.startTime + expiryTime;
        // the allowed session time grows with every retry
        this.timeoutMillis = (session.retryCount + 1) * 300000L;
    }

    /**
     * On a first attempt this submits directly; on a retry it renews the token through TokenTask
     * and onSessionResult first. An expired session reports ERRO_TOKEN_EXPIRED, which
     * isBlockingError treats as final, and counts an attempt.
     */
    public final void startVerification() {
        if (this.isExpired()) {
            this.lastError = this.host.toError(SelfieErrorCode.ERRO_TOKEN_EXPIRED.toMessage());
            this.handleError(lastError);
            this.timer.increment();
            return;
        }
        if (session.retryCount == 0) {
            this.startSubmit();
            return;
        }
        this.task = new TokenTask(this.session, this.activity, result -> this.onSessionResult(result), progress -> this.relayProgressStep(progress)).execute();
    }

    private void onSessionResult(Result<SelfieSession, ErrorData> result) {
        if (!result.ok) {
            this.lastError = this.host.toError(result.error);
            this.handleError(lastError);
            return;
        }
        // Fresh renewal deadline 270000 ms from now. startTime and timeoutMillis are unchanged, so
        // the overall session limit still applies.
        long expiryTime = 270000;
        this.expiryTime = new Date().getTime() + expiryTime;
        this.startSubmit();
    }

    public final void startSubmit() {
        // Stops the counter task first; elapsedTime keeps its last reported value for the
        // submission.
        this.cancelTask();
        if (this.isExpired()) {
            this.lastError = this.host.toError(SelfieErrorCode.ERRO_TOKEN_EXPIRED.toMessage());
            this.handleError(lastError);
            this.timer.increment();
            return;
        }
        // Serializes the device info, whose events, camera facing, sensor items, tag and location
        // were filled in earlier, and passes it to the liveness task.
        final String segment = new ResultJsonBuilder(this.request).toJson();
        this.task = new LivenessCheckTask(this.session, this.activity, segment, result -> this.onCaptureResult(result), progress -> this.relayProgressDone(progress), this.elapsedTime).execute();
    }

    private void onCaptureResult(Result<SelfieSession, ErrorData> result) {
        // A result arriving after the flow has already finished is ignored.
        if (SelfiePresenter.processed) return;
        if (!result.ok) {
            this.lastError = this.host.toError(result.error);
            this.handleError(lastError);
            this.timer.increment();
            // The image is encoded or saved even on failure so the failure callback can include
            // it.
            this.finishProcessing();
            if (this.session != null){
                // In the base64 storage mode the callback gets the encoded image; otherwise it
                // gets the saved file path.
                if (this.session.storageMode.contains(ConfigKey.base64.decode()))
                    notifyCallback(this.lastError, session.base64Image, "", "falha");
                else notifyCallback(this.lastError, "", session.imagePath, "falha");
            }
            return;
        }
        try{
            this.finishProcessing();
            this.result.setValue(this.session);
            if (!SelfiePresenter.processed) {
                if (session != null) {
                    if (this.session.storageMode.contains(ConfigKey.base64.decode()))
                        notifyCallback(this.lastError, this.session.base64Image, "", "sucesso");
                    else notifyCallback(this.lastError, "", this.session.imagePath, "sucesso");
                    // showPreview returns early when processed is set, so the flag must only be
                    // set afterwards, further below.
                    if (this.session.showSuccessScreen) this.showPreview();
                    else this.host.onResult(this.result);
                }

                timer.getAttemptCount();
                long tempoProcesso = this.metrics.getElapsedTime() / 1000;
                // Records the process duration in milliseconds under timeProcess.
                this.metrics.writeValue("timeProcess", Long.toString(metrics.getElapsedTime()));
                SelfiePresenter.processed = true;
            }
        }
        catch (Exception ex){
            ex.getMessage();
            // Any exception while encoding, saving or reporting becomes a camera error delivered
            // through finishCapture, unless a result was already sent.
            if (!SelfiePresenter.processed) {
                this.lastError = this.host.toError(SelfieErrorCode.ERRO_CAMERA.toMessage());
                this.result.setError(lastError);
                this.finishCapture();
            }
        }
        finally {
            // Runs only on the success path, because the failure branch returns before the try. A
            // success clears the attempt and process-time counters, while failures keep adding to
            // them through timer.increment.
            this.timer.reset();
            this.metrics.resetProcessTime();
        }
    }

    /**
     * Delivers the current result to the host, records the duration and sets processed. Its
     * callers check processed first so the host is not told twice.
     */
    public final void finishCapture() {
        this.host.onResult(result);
        timer.getAttemptCount();
        long tempoProcesso = this.metrics.getElapsedTime() / 1000;
        this.metrics.writeValue("timeProcess", Long.toString(metrics.getElapsedTime()));
        SelfiePresenter.processed = true;
    }

    /**
     * Encodes or saves the capture, then recycles and clears both bitmaps here; once they are
     * cleared, later calls do nothing.
     */
    public final void finishProcessing() {
        if (this.session.capturedImage == null) return;
        // A storage mode containing "base64" keeps an encoded string on the session; any other
        // mode writes the bitmap to imagePath.
        if (session.storageMode.contains("base64")) {
            session.base64Image = ImageUtils.toBase64(session.capturedImage, ImageUtils.computeQuality(session.compressionQuality));
        } else
            ImageUtils.saveBitmap(session.capturedImage, session.imagePath, session.quality, ImageUtils.computeQuality(session.compressionQuality));

        this.session.capturedImage.recycle();
        this.session.faceImage.recycle();

        this.session.capturedImage = null;
        this.session.faceImage = null;
    }

    /**
     * Shows the success screen with the thumbnail. The result reaches the host only when its close
     * control is clicked.
     */
    public void showPreview() {
        if (processed) return;
        final SelfieSuccessFragment successFragment = new SelfieSuccessFragment(session);
        successFragment.image = session.thumbnail;
        successFragment.clickListener = view -> onCloseClicked(view);
        this.currentFragment = successFragment;
        host.showFragment(currentFragment, TransitionDirection.RIGHT_TO_LEFT);
    }

    private void onCloseClicked(View v) {
        this.host.onResult(result);
    }

    /**
     * Each task has its own relay, but all four forward unchanged to setProgress.
     */
    private void relayProgressStart(int progress) {
        setProgress(progress);
    }

    private void relayProgressStep(int progress) {
        setProgress(progress);
    }

    private void relayProgressEnd(int progress) {
        setProgress(progress);
    }

    private void relayProgressDone(int progress) {
        setProgress(progress);
    }

    /**
     * Stores the value and pushes it to each listener in registration order.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
        for (ProgressListener2 listener : this.listeners) {
            listener.updateProgress(this.progress);
        }
    }

    @Override
    public void addListener(ProgressListener2 listener) {
        // Duplicates are ignored, so each listener receives an update once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ProgressListener2 listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public void onProgress(final Integer progress) {
        // Values from the counter task are kept as elapsedTime for the submission and the
        // callback.
        this.elapsedTime = progress;
    }

    @Override
    public void onFinished() {

    }

    /**
     * Stops the counter task, then either ends the flow once for a blocking error or shows an
     * error screen. For connection or server errors, retry repeats the failed step through
     * restoreState; for other errors it reopens the camera. Close asks to confirm exit and, if
     * declined, shows the same error again.
     */
    public final void handleError(final Erro error) {
        this.cancelTask();
        if (isBlockingError(error)) {
            if (!SelfiePresenter.processed) {
                result.setError(lastError);
                this.finishCapture();
            }
            return;
        }

        final Integer[] codes = {SelfieErrorCode.ERRO_NO_CONECTAR_NO_SERVIDOR.toMessage().code, SelfieErrorCode.ERRO_SERVIDOR.toMessage().code};

        final ErrorFragment errorFragment;
        if (Arrays.asList(codes).contains(error.getCodigo())) {
            errorFragment = ErrorFragment.newInstance(error, config.textConfig);
            errorFragment.retryAction = () -> this.restoreState();
            // For connection errors the secondary action ends the flow through onUserCancelled
            // instead of cancelCapture, so no failure callback is sent.
            errorFragment.secondaryAction = () -> this.onUserCancelled();
            errorFragment.closeAction = () -> this.postErrorRetry(error);
        } else {
            errorFragment = ErrorFragment.newInstance(error, config.textConfig);
            errorFragment.retryAction = () -> this.restartCapture();
            errorFragment.closeAction = () -> this.postDismissError(error);
            errorFragment.secondaryAction = () -> this.cancelCapture();
        }
        this.currentFragment = errorFragment;
        this.host.showFragment(currentFragment, TransitionDirection.RIGHT_TO_LEFT);
    }

    private void restoreState() {
        // A fresh loading screen at 0% replaces the error screen before the step is rerun.
        this.currentFragment = LoadingFragment.newInstance(session, config.textConfig, false, this);
        this.setProgress(0);
        this.host.showFragment(this.currentFragment, TransitionDirection.RIGHT_TO_LEFT);
        // repeat the step that was running when the error occurred
        if (this.task instanceof LicenseCheckTask) {
            this.startLiveness();
        } else if (this.task instanceof TokenTask) {
            // timeoutMillis is still zero only before the first token succeeded, so that case
            // repeats the initial fetch; otherwise the renewal path is retried.
            if (this.timeoutMillis == 0) {
                this.startFaceCheck();
            } else {
                this.startVerification();
            }
        } else if (this.task instanceof LivenessCheckTask) {
            this.startSubmit();
        }
    }

    /**
     * Blocking errors end the flow without an error screen. Every error counts as blocking when
     * session.skipErrors is set; otherwise only key validation, user cancellation, token expiry
     * and accelerometer errors do.
     */
    public boolean isBlockingError(final Erro error) {
        boolean cond1 = session.skipErrors;
        final Integer[] codes = {SelfieErrorCode.ERRO_VALIDAR_CHAVE.toMessage().code,
                SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.toMessage().code, SelfieErrorCode.ERRO_TOKEN_EXPIRED.toMessage().code, SelfieErrorCode.ERRO_ACCELEROMETER.toMessage().code};
        boolean cond2 = Arrays.asList(codes).contains(error.getCodigo());
        return cond1 || cond2;
    }

    /**
     * Opens a fresh camera screen for a new attempt. It restarts the counter, clears the processed
     * flag and the previous attempt's image state, recycles old bitmaps and requests garbage
     * collection.
     */
    public void restartCapture() {
        try {
            // A failure to start the counter task is swallowed so the camera screen still appears.
            this.captureTask.execute(0, 0, 0);
        } catch (Exception ex) {
            ex.getMessage();
        }
        // Clearing the static flag lets this new attempt's results be reported.
        SelfiePresenter.processed = false;
        this.session.proximity = Proximity.LONGE;
        this.session.imagePath = "";
        if (this.session.capturedImage != null) {
            this.session.capturedImage.recycle();
            this.session.capturedImage = null;
        }
        if (this.session.faceImage != null) {
            this.session.faceImage.recycle();
            this.session.faceImage = null;
        }
        Runtime.getRuntime().gc();
        final CameraFragment camera = new CameraFragment();
        camera.textProvider = this.config;
        // The camera's face-check result comes back through onFaceCheckDone, which also destroys
        // this fragment.
        camera.listener = faceCheckResult -> onFaceCheckDone(camera, faceCheckResult);
        camera.state = this.session;
        this.currentFragment = camera;
        host.showFragment(currentFragment, TransitionDirection.NO_ANIMATION);
    }

    private void onFaceCheckDone(final CameraFragment cameraFragment, final Result<SelfieSession, Erro> faceCheckResult) {
        // The camera fragment is torn down before processed is checked, so it is destroyed even
        // when the result is ignored.
        cameraFragment.onDestroy();
        if (processed) return;
        if (!faceCheckResult.ok) {
            this.lastError = faceCheckResult.error;
            // A user cancel from the camera goes to exit confirmation; declining it reopens the
            // camera.
            if (this.lastError.getCodigo() == SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.toMessage()
                    .code) {
                this.showRetryScreen(() -> this.restartCapture());
                return;
            }
            this.handleError(lastError);
            this.timer.increment();
            return;
        }
        request.events = faceCheckResult.value.events;
        // Facing 0 maps to front; any other value maps to back.
        request.cameraFacing = faceCheckResult.value.cameraFacing == 0 ? "front" : "back";
        // Sensor items are a one-element JSON array holding an IntegerParam with the computed
        // compression quality.
        JSONArray jsonArray = new JsonItemList(Collections.singletonList(new IntegerParam(ImageUtils.computeQuality(session.compressionQuality)))).toJson();
        request.sensorItems = jsonArray;
        request.sessionTag = new KeyValuePair(session.tag, KeyValuePair.platform);
        this.currentFragment = LoadingFragment.newInstance(session, config.textConfig, true, this);
        host.showFragment(currentFragment, TransitionDirection.NO_ANIMATION);
        // Checks the whole session window. For example, with startTime T and retryCount 0, any
        // time after T + 300000 ends the flow with a token-expired error.
        if (this.isExpired()) {
            this.lastError = this.host.toError(SelfieErrorCode.ERRO_TOKEN_EXPIRED.toMessage());
            this.handleError(lastError);
            this.timer.increment();
            return;
        }
        // on a retry the token is renewed once it has expired
        if (session.retryCount != 0 && expiryTime < new Date().getTime()) {
            // For example, with retryCount 1 and a token at T, at T + 280000 the expiryTime of T +
            // 270000 has passed but the window ending at T + 600000 has not, so the token is
            // renewed first.
            startVerification();
            return;
        }
        this.startSubmit();
    }

    public final boolean isExpired() {
        // Before the first token both terms are zero, so any current time counts as expired.
        return new Date().getTime() > this.timeoutMillis + this.startTime;
    }

    /**
     * With session.confirmExit, a dialog cancels the capture on its positive action and runs the
     * listener on negative or close. Without it, the capture is cancelled at once.
     */
    public final void showRetryScreen(final CompletionListener listener) {
        if (session != null && session.confirmExit) {
            final ExitConfirmationFragment dialog = new ExitConfirmationFragment();
            dialog.closeAction = listener;
            dialog.positiveAction = () -> this.cancelCapture();
            dialog.negativeAction = listener;

            this.currentFragment = dialog;
            host.showFragment(currentFragment, TransitionDirection.NO_ANIMATION);
        } else this.cancelCapture();
    }

    /**
     * Ends the flow with a user-cancel error. It stops the counter, tears down the current
     * fragment's view, sends a failure callback with no image, and delivers the result to the host
     * without checking processed.
     */
    public final void cancelCapture() {
        this.cancelTask();
        this.currentFragment.onDestroyView();
        this.lastError = this.host.toError(SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.toMessage());
        result.setError(lastError);
        
        this.notifyCallback(this.lastError, "", "", "falha");

        this.host.onResult(result);
    }

    /**
     * Exceptions from cancelling the counter task are swallowed, so callers always continue.
     */
    public final void cancelTask() {
        try {
            this.captureTask.cancel(true);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public final void showScreen(final TransitionDirection direction) {
        // Permission is read when the screen is built, not when the button is pressed; the
        // positive action uses that value to either resume or request the camera permission.
        final boolean introShown = this.host.hasCameraPermission();
        final SelfieInstructionFragment instructionFragment = new SelfieInstructionFragment();
        instructionFragment.positiveAction = () -> onPermissionResult(introShown);
        // Close asks to confirm exit; declining redisplays the instruction screen without
        // animation.
        instructionFragment.closeAction = () -> postShowCurrent();
        this.currentFragment = instructionFragment;
        this.host.showFragment(currentFragment, direction);
    }

    private void onPermissionResult(boolean result) {
        if (result) {
            this.resume();
        } else {
            this.host.requestCameraPermission();
        }
    }

    /**
     * Called by the location sampler with its metrics. It stores them in the device info and
     * unregisters the sampler only when location permission is held and a manager exists.
     */
    private void stopLocationUpdates(final CaptureMetrics metricas) {
        this.request.location = metricas;
        if (this.locationHelper.hasLocationPermission()) {
            final LocationManager locationManager = this.locationHelper.locationManager;
            if (locationManager != null) {
                locationManager.removeUpdates(this.locationListener);
            }
        }
    }

    private void relayErrorRetry(final Erro error) {
        this.handleError(error);
    }

    private void postDismissError(final Erro error) {
        this.showRetryScreen(() -> this.relayErrorRetry(error));
    }

    private void postErrorRetry(final Erro error) {
        this.showRetryScreen(() -> this.routeError(error));
    }

    private void routeError(final Erro error) {
        this.handleError(error);
    }

    private void showPreviousScreen() {
        this.showScreen(TransitionDirection.LEFT_TO_RIGHT);
    }

    private void showCurrentScreen() {
        this.showScreen(TransitionDirection.NO_ANIMATION);
    }

    private void postRetryWithAnim() {
        this.showRetryScreen(() -> this.retryWithoutAnimation());
    }

    private void retryWithoutAnimation() {
        this.handleCameraStart(true);
    }

    private void postShowCurrent() {
        this.showRetryScreen(() -> this.showCurrentScreen());
    }

    /**
     * Ends the flow once with a user-cancel error, without the failure callback that cancelCapture
     * sends.
     */
    private void onUserCancelled() {
        this.lastError = this.host.toError(SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.toMessage());
        if (!SelfiePresenter.processed) {
            result.setError(lastError);
            this.finishCapture();
        }
    }
    
    /**
     * Sends a JSON summary to the static callback on SelfieActivity when one is set. Status falha
     * takes code, id and description from the error; any other status uses code 19,
     * session.captureId and the capture-success text.
     */
    public final void notifyCallback(Erro e,String s,String path,String status) {
        if( SelfieActivity.callbackProcessamentoLiveness != null){
            JSONObject json = new JSONObject();
            try{
                // Capture hour is formatted as HH:mm:ss in the device's default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String now = dateFormat.format(new Date());
                json.put("code", status.equals("falha") ? e.getCodigo() : 19 );
                json.put("status", status);
                json.put("id" ,status.equals("falha") ? e.getId() : session.captureId);
                json.put("description", status.equals("falha") ? e.getDescricao() : activity.getResources().getString(SelfieErrorCode.SUCESSO_CAPTURA_IMAGEM.messageResId));
                json.put("captureHour",  now);
                json.put("time", elapsedTime);
				// A non-empty path wins over the base64 string; for example, file mode passes an
				// empty s together with the path.
				json.put("image", !path.equals("") ? path : s);
            }
            catch (Exception exception){
                // A JSON failure is only printed; the callback still receives whatever fields were
                // already put.
                exception.printStackTrace();
            }
            SelfieActivity.callbackProcessamentoLiveness.onCallback(json);
        }
    }
}
