/*
 * AsyncTask that requests a session token. It posts an empty form to the liveness init URL with
 * the session id appended and a Basic authorization header. It stores the returned token in
 * settings.token and returns the same settings in a Result. Failures become ErrorData codes
 * instead of exceptions, and onPostExecute delivers the Result to the callback. Upload progress
 * flows from ProgressRequestBody through a main-looper Handler into publishProgress and then the
 * ProgressListener.
 */
package br.com.evladex.sdk.android.selfielib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that requests a session token from the liveness API
 */
public class TokenTask extends AsyncTask<String, Integer, Result<SelfieSession, ErrorData>> {

    public final ResultCallback2<Result<SelfieSession, ErrorData>> callback;
    public Result<SelfieSession, ErrorData> result = new Result<SelfieSession, ErrorData>();
    public ProgressListener progressListener;
    public final SelfieSession settings;
    public Context context;

    public TokenTask(SelfieSession settingsIn, Context c, ResultCallback2<Result<SelfieSession, ErrorData>> callbackIn, ProgressListener progress) {
        callback = callbackIn;
        settings = settingsIn;
        context = c;
        progressListener = progress;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded, and progressListener is dereferenced without a null
        // check.
        progressListener.onProgress(values[0]);
    }

    /**
     * Requests the token in background
     */
    @Override
    public Result<SelfieSession, ErrorData> doInBackground(String... strings) {
        return requestToken();
    }

    /**
     * Posts the init request and reads the token from the JSON response
     */
    public final Result<SelfieSession, ErrorData> requestToken() {
        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder()
                .build();

        Handler handler = new Handler(Looper.getMainLooper());
        // The lambda receives bytes written and the total, and postProgress moves them onto the
        // main looper before they are published.
        ProgressRequestBody countingRequestListener = new ProgressRequestBody(formBody, (num, num2) -> postProgress(handler, num, num2));

        okhttp3.Request request = new okhttp3.Request.Builder()
                .post(countingRequestListener)
                .url(HttpClients.baseUrl(ConfigKey.baseUrlLiveness) + ConfigKey.init.decode() + settings.sessionId)
                .addHeader(ConfigKey.authorization.decode(), ConfigKey.basic.decode() + settings.livenessAuthentication)
                .build();

        // A new client is built for each request, with certificate pinning chosen by
        // settings.sslPinning.
        okhttp3.OkHttpClient client = HttpClients.newBuilder(this.settings.sslPinning, this.context).build();

        try {
            okhttp3.Response response = client.newCall(request).execute();
            // A non-2xx response maps to ERRO_SERVIDOR, and a body without the token key maps to
            // ERRO_PROCESSO via JSONException. A timeout maps to ERRO_SERVIDOR and any other
            // exception to ERRO_NO_CONECTAR_NO_SERVIDOR; the timeout catch must come before the
            // general one.
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                JSONObject json = new JSONObject(responseString);
                String token = json.getString(ConfigKey.token.decode());
                // settings is updated in place and returned as the value, so the caller's session
                // object carries the token.
                settings.token = token;
                result.ok = true;
                result.value = settings;
                return result;
            }
            else {
                response.close();
                result.ok = false;
                result.error = SelfieErrorCode.ERRO_SERVIDOR.toMessage();
            }
        } catch (JSONException e) {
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

    /**
     * Dispatches the result to the callback
     */
    @Override
    public void onPostExecute(Result<SelfieSession, ErrorData> result) {
        // Runs on the main thread after doInBackground, passing whichever Result requestToken
        // built.
        callback.onResult(result);
        super.onPostExecute(result);
    }

    /**
     * Report upload progression
     * @param current bytes written
     * @param max total bytes
     */
    private void reportProgress(long current, long max) {
        // Maps progress into the range 67 to 100. Half-way rounds to 50, 50 / 3 = 16, and adding
        // 67 gives 83; completion gives 33 + 67 = 100.
        int f = (int) ((Math.round(((float) current / max * 100)) / 3) + 67);
        publishProgress(f);
    }

    private void postProgress(Handler handler, long current, long max) {
        handler.post(() -> reportProgress(current, max));
    }
}
