package br.com.evladex.sdk.android.selfielib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import br.com.evladex.sdk.android.selfielib.models.ResultadoChave;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;

import hg.c0_2;
import hg.e0_2;
import hg.t_2;
import hg.z_2;

/**
 * Sends the license key and device details, then copies the returned license fields into the
 * session. Execute it with String arguments, because doInBackground casts its parameters to
 * String[].
 */
public class LicenseCheckTask extends AsyncTask {
    public final ResultCallback2<Result<SelfieSession, ErrorData>> callback;
    public final SelfieSession config;
    public final Context context;
    public ProgressListener progressListener;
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
        callback.onResult((Result<SelfieSession, ErrorData>) result);
        super.onPostExecute(result);
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        Integer[] integerValues = (Integer[]) progress;
        super.onProgressUpdate(integerValues);
        // progressListener must be non-null by the time progress is published.
        progressListener.onProgress(integerValues[0]);
    }

    /**
     * Maps upload progress onto the 33 to 66 range of the overall bar. For example, 50 of 100
     * bytes gives 50%, which becomes 16, so 33 + 16 = 49. A full upload gives 66.
     */
    private void updateProgress(final long progress, long total) {
        int porcentagem = Math.round(((float) progress / (float) total) * 100);
        int porcentagemPassoLicenca = porcentagem / 3;
        int percentual = 33 + porcentagemPassoLicenca;
        publishProgress(new Integer[]{percentual});
    }

    private void postProgress(Handler handler, final long progress, final long total) {
        // Runs updateProgress on the main looper.
        handler.post(() -> updateProgress(progress, total));
    }

    public final Result<SelfieSession, ErrorData> checkLicense() {
        // Starts as a failure, so any path that never calls setValue returns ERRO_VALIDAR_CHAVE.
        // That includes a null parsed body and a missing liveness_license. The same result
        // instance is returned on every call.
        result.ok = false;
        result.error = SelfieErrorCode.ERRO_VALIDAR_CHAVE.toMessage();

        t_2.a_2 requestBodyBuilder = new t_2.a_2()
                .a("key", config.licenseKey)
                .a("version", "2.2.3-1")
                .a("api_level", Build.VERSION.SDK_INT + "")
                .a("model", Build.MODEL)
                .a("os", "android");

        t_2 requestBody = requestBodyBuilder.c();

        final Handler handler = new Handler(Looper.getMainLooper());

        c0_2 request = new c0_2.a_2().f(new ProgressRequestBody(requestBody,
                (progress, total) -> postProgress(handler, progress, total)))
                .j(ConfigKey.baseUrlDocument.decode() + "mobile/sdk-licenca")
                .b();

        z_2 client = HttpClients.newBuilder(this.config.hasFailed(), context).b();

        try {
            e0_2 response = client.b(request).d();
            if (response.k0()) {
                final String responseData = response.a().u();
                final ResultadoChave chave = new Gson().fromJson(responseData, ResultadoChave.class);

                if (chave != null) {
                    if ("error".equals(chave.type)) {
                        result.ok = false;
                        result.error = SelfieErrorCode.ERRO_VALIDAR_CHAVE.toMessage();
                    } else {
                        ResultadoChave.Resultado resultado = chave.res;

                        if (resultado != null) {
                            String jwt = resultado.liveness_license;
                            String token = resultado.liveness_autentication;
                            String template = resultado.template;

                            // A missing template is stored as an empty string, never as null.
                            if (template == null) template = "";

                            // The session is changed only when a license is present. The token is
                            // copied even when it is null.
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
                result.ok = false;
                result.error = SelfieErrorCode.ERRO_SERVIDOR.toMessage();
            }
        } catch (com.google.gson.t_2 e) {
            result.ok = false;
            result.error = SelfieErrorCode.ERRO_PROCESSO.toMessage();
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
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
        String[] strings = (String[]) background;

        return checkLicense();
    }
}
