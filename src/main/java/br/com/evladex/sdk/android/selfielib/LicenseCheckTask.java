/*
 * Runs the license check through AsyncTask: doInBackground calls checkLicense, which posts a form
 * with the key, a fixed SDK version string and device details, parses the JSON reply with Gson and
 * fills the shared SelfieSession on success. Upload progress goes from the body callback through a
 * main-looper Handler into publishProgress. onProgressUpdate then forwards it, scaled into 33–66,
 * to the ProgressListener. onPostExecute hands the filled Result to the callback on the main
 * thread.
 */
package br.com.evladex.sdk.android.selfielib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import br.com.evladex.sdk.android.selfielib.models.ResultadoChave;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the license key and device details, then copies the returned license fields into the
 * session.
 */
public class LicenseCheckTask extends AsyncTask {
    public final ResultCallback2<Result<SelfieSession, ErrorData>> callback;
    public final SelfieSession config;
    public final Context context;
    public ProgressListener progressListener;
    /**
     * One Result per task. checkLicense resets it to a failure on each call, and only the success
     * path replaces that through setValue.
     */
    public final Result<SelfieSession, ErrorData> result = new Result<>();

    public LicenseCheckTask(SelfieSession config, Context context,
                            ResultCallback2<Result<SelfieSession, ErrorData>> callback,
                            ProgressListener progressListener) {
        this.callback = callback;
        this.config = config;
        this.context = context;
        this.progressListener = progressListener;
    }

    @Override
    public void onPostExecute(Object result) {
        // Receives the Result instance that checkLicense filled in and returned from
        // doInBackground.
        callback.onResult((Result<SelfieSession, ErrorData>) result);
        super.onPostExecute(result);
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        // Passing an Integer[] to the raw varargs publishProgress makes that array the argument
        // array itself, so this cast holds and index 0 is the percentage.
        Integer[] integerValues = (Integer[]) progress;
        super.onProgressUpdate(integerValues);
        progressListener.onProgress(integerValues[0]);
    }

    private void updateProgress(final long progress, long total) {
        // Example: 150 of 300 bytes sent gives 50%, and 50/3 is 16 by integer division, so 33 + 16
        // = 49 is reported. A whole upload maps onto 33..66. A zero total gives NaN, which
        // Math.round turns into 0, so 33 is reported.
        int porcentagem = Math.round(((float) progress / (float) total) * 100);
        int porcentagemPassoLicenca = porcentagem / 3;
        int percentual = 33 + porcentagemPassoLicenca;
        publishProgress(new Integer[]{percentual});
    }

    private void postProgress(Handler handler, final long progress, final long total) {
        // Runs updateProgress on the main looper rather than on the thread that writes the request
        // body.
        handler.post(() -> updateProgress(progress, total));
    }

    public final Result<SelfieSession, ErrorData> checkLicense() {
        // Starting from the key-validation error means every path that never calls setValue still
        // returns a failure. Such paths include a null parsed body and a null liveness_license.
        result.ok = false;
        result.error = SelfieErrorCode.ERRO_VALIDAR_CHAVE.toMessage();

        FormBody.Builder requestBodyBuilder = new FormBody.Builder()
                .add("key", config.key)
                .add("version", "2.2.3-1")
                .add("api_level", Build.VERSION.SDK_INT + "")
                .add("model", Build.MODEL)
                .add("os", "android");

        FormBody requestBody = requestBodyBuilder.build();

        final Handler handler = new Handler(Looper.getMainLooper());

        Request request = new Request.Builder().post(new ProgressRequestBody(requestBody,
                (progress, total) -> postProgress(handler, progress, total)))
                .url(HttpClients.baseUrl(ConfigKey.baseUrlDocument) + "mobile/sdk-licenca")
                .build();

        OkHttpClient client = HttpClients.newBuilder(this.config.hasFailed(), context).build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                final String responseData = response.body().string();
                final ResultadoChave chave = new Gson().fromJson(responseData, ResultadoChave.class);

                if (chave != null) {
                    // A body typed "error" is treated as a rejected key even though the HTTP
                    // status was successful.
                    if ("error".equals(chave.type)) {
                        result.ok = false;
                        result.error = SelfieErrorCode.ERRO_VALIDAR_CHAVE.toMessage();
                    } else {
                        ResultadoChave.Resultado resultado = chave.res;

                        if (resultado != null) {
                            String jwt = resultado.liveness_license;
                            String token = resultado.liveness_autentication;
                            String template = resultado.template;

                            // A missing template is stored as an empty string, so config.template
                            // is non-null after success.
                            if (template == null) template = "";

                            // Only a present liveness_license counts as success. The
                            // authentication token is copied even when it is null.
                            if (jwt != null) {
                                config.livenessLicense = jwt;
                                config.livenessAuthentication = token;
                                config.template = template;
                                result.setValue(config);
                            }
                        } else {
                            result.ok = false;
                            result.error = SelfieErrorCode.ERRO_VALIDAR_CHAVE.toMessage();
                        }
                    }
                }
            } else {
                // A non-2xx status maps to the server error, unlike a 2xx body that rejects the
                // key.
                result.ok = false;
                result.error = SelfieErrorCode.ERRO_SERVIDOR.toMessage();
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            // Gson throws JsonSyntaxException when the body is not the expected JSON, and that
            // maps to the process error.
            result.ok = false;
            result.error = SelfieErrorCode.ERRO_PROCESSO.toMessage();
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            // Timeouts are reported as a server error. Any other exception falls through to the
            // cannot-connect error below.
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

    @Override
    public Object doInBackground(Object[] background) {
        return checkLicense();
    }
}
