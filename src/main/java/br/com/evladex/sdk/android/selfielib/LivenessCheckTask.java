/*
 * Runs on an AsyncTask: executeLivenessCheck builds a multipart form with two JPEG selfies from
 * the session, the attempt count, the capture time, a fixed source and the metadata string. It
 * posts the form with an authorization header ending in config.token. Upload progress flows
 * through a main-looper Handler to publishProgress and then to the ProgressListener as a plain
 * 0–100 percentage. The reply text is checked for token errors before the status code and then
 * parsed with org.json. onPostExecute passes the Result to the callback.
 */
package br.com.evladex.sdk.android.selfielib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;

import org.json.JSONObject;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads both selfies and the capture details, and accepts the result only if the response marks
 * the capture as real. The URL uses config.livenessLicense, which LicenseCheckTask.checkLicense
 * sets, so the license check must succeed first.
 */
public class LivenessCheckTask extends AsyncTask {
    public static final MediaType JPEG_MEDIA_TYPE = MediaType.get("image/jpeg");
    public final Result<SelfieSession, ErrorData> result = new Result<>();
    public final ResultCallback2<Result<SelfieSession, ErrorData>> callback;
    public final SelfieSession config;
    public final Activity activity;
    public final AttemptCounter deviceInfo;
    /**
     * Sent as the tempoDeCaptura field. A null value is sent as the text "null", because
     * String.valueOf of a null object gives that string.
     */
    public final Integer captureTime;
    public String captureMetadata;
    public String attemptCount;

    public ProgressListener progressListener;

    /**
     * Compresses the bitmap to JPEG in memory, at the quality ImageUtils.computeQuality derives
     * from the session setting, and adds it as a file part under the given field name.
     */
    public final void addSelfieImage(Bitmap img, String name, String filename, MultipartBody.Builder finalBody) {
        ByteArrayOutputStream bosSelfieB = new ByteArrayOutputStream();

        img.compress(Bitmap.CompressFormat.JPEG, ImageUtils.computeQuality(config.compressionQuality), bosSelfieB);

        RequestBody imageBody = RequestBody.create(JPEG_MEDIA_TYPE, bosSelfieB.toByteArray());
        finalBody.addFormDataPart(name, filename, imageBody);
    }

    public LivenessCheckTask(SelfieSession config, Activity activity, String captureMetadata,
                             ResultCallback2<Result<SelfieSession, ErrorData>> callback,
                             ProgressListener progressListener,
                             Integer captureTime) {
        this.callback = callback;
        this.config = config;
        this.activity = activity;
        this.deviceInfo = new AttemptCounter(activity);
        this.captureMetadata = captureMetadata;
        this.progressListener = progressListener;
        this.captureTime = captureTime;
    }

    @Override
    public Object doInBackground(Object[] background) {
        return executeLivenessCheck();
    }

    @Override
    public void onPostExecute(Object result) {
        callback.onResult((Result<SelfieSession, ErrorData>) result);
        super.onPostExecute(result);
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        Integer[] integerValues = (Integer[]) progress;
        super.onProgressUpdate(integerValues);
        // AsyncTask delivers this on the main thread, so the listener can update views directly.
        progressListener.onProgress(integerValues[0]);
    }

    private void updateProgress(final long progress, long total) {
        // Unlike the license task, this reports the full 0–100 range. For example, 150 of 600
        // bytes gives 25.
        int percentual = Math.round(((float) progress / (float) total) * 100);
        publishProgress(new Integer[]{percentual});
    }

    private void postProgress(Handler handler, final long progress, final long total) {
        handler.post(() -> updateProgress(progress, total));
    }

    public final Result<SelfieSession, ErrorData> executeLivenessCheck() {
        OkHttpClient client = HttpClients.newBuilder(config.hasFailed(), activity).build();

        MultipartBody.Builder finalBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // selfieA comes from capturedImage and selfieB from faceImage. Both must be non-null
        // before the task runs, because compress is called outside the try block.
        addSelfieImage(this.config.capturedImage, "selfieA", "selfieA.jpg", finalBody);
        addSelfieImage(this.config.faceImage, "selfieB", "selfieB.jpg", finalBody);

        // Read once per check and also kept in the field.
        attemptCount = deviceInfo.getAttemptCount();

        String captureTimeString = "";
        captureTimeString += String.valueOf(captureTime);

        finalBody
                .addFormDataPart("quantidadeDeTentativas", attemptCount)
                .addFormDataPart("tempoDeCaptura", captureTimeString)
                .addFormDataPart("source", "android")
                .addFormDataPart("metadataCapture", captureMetadata);

        MultipartBody requestBody = finalBody.build();

        final Handler handler = new Handler(Looper.getMainLooper());

        // The path ends with the license saved by the license check. The header name and the
        // prefix before config.token come from ConfigKey values decoded at call time.
        Request request = new Request.Builder()
                .url(HttpClients.baseUrl(ConfigKey.baseUrlLivenessCheck) + "check/" + config.livenessLicense)
                .post(new ProgressRequestBody(requestBody, (progress, total) -> postProgress(handler, progress, total)))
                .addHeader(ConfigKey.authorization.decode(), ConfigKey.bearer.decode() + config.token)
                .build();

        // try-with-resources closes the response on every path, including the exceptions caught
        // below.
        try (Response response = client.newCall(request).execute()) {
            String responseData = response.body().string();

            // Token errors are found by a case-insensitive text match before the status is
            // checked, so they map to ERRO_TOKEN_EXPIRED whatever the HTTP code is.
            if (responseData.toLowerCase().contains("token is expired") || responseData.toLowerCase().contains("token is invalid")) {
                result.ok = false;
                result.error = SelfieErrorCode.ERRO_TOKEN_EXPIRED.toMessage();
            } else {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // The id stays empty when absent. It is attached to the failure as well, so a
                    // rejected capture can still be referenced.
                    String idCapture = "";
                    if (jsonObject.has("id")) {
                        idCapture = jsonObject.getString("id");
                    }

                    // Success needs the "result" field of the JSON body to be "real".
                    if ("real".equals(jsonObject.optString("result"))) {
                        config.captureId = idCapture;
                        result.ok = true;
                        result.value = config;
                    } else {
                        // Any other "result" value, or none at all, is a failed capture.
                        ErrorData error = SelfieErrorCode.ERRO_CAPTURA_SELFIE.toMessage();
                        error.captureId = idCapture;
                        result.ok = false;
                        result.error = error;
                    }
                } else {
                    result.ok = false;
                    result.error = SelfieErrorCode.ERRO_SERVIDOR.toMessage();
                }
            }
        } catch (SocketTimeoutException e) {
            // Timeouts count as server errors. Every other failure, including a 2xx body that is
            // not valid JSON, counts as not connecting.
            result.ok = false;
            result.error = SelfieErrorCode.ERRO_SERVIDOR.toMessage();
            e.printStackTrace();
        } catch (Exception e) {
            result.ok = false;
            result.error = SelfieErrorCode.ERRO_NO_CONECTAR_NO_SERVIDOR.toMessage();
            e.printStackTrace();
        }

        return result;
    }
}
