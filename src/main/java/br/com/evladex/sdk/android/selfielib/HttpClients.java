package br.com.evladex.sdk.android.selfielib;

import android.content.Context;
import android.net.ConnectivityManager;

import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client of the library's requests: a call fails at once with
 * NoConnectivityException while the device has no network.
 */
public class HttpClients {
    /** System property that points the library's requests at another server (a base URL ending in /). */
    public static final String SERVER_URL = "selfielib.server";

    /** The base URL that the setting names, or the key's own. */
    public static String baseUrl(ConfigKey key) {
        return System.getProperty(SERVER_URL, key.decode());
    }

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
