package br.com.evladex.sdk.android.selfielib;

import android.content.Context;
import android.net.ConnectivityManager;

import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client of the library's requests: a call fails at once with
 * NoConnectivityException while the device has no network.
 */
public class HttpClients {

    /**
     * The flag that callers pass is not used: the library ships no certificate pins.
     */
    public static OkHttpClient.Builder newBuilder(boolean pinning, Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return new OkHttpClient.Builder()
                .addInterceptor(new ConnectivityInterceptor(connectivityManager));
    }
}
