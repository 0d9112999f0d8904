/*
 * An OkHttp interceptor that fails a request before it is sent when the device reports no active
 * network, and otherwise sends it on unchanged.
 */
package br.com.evladex.sdk.android.selfielib;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectivityInterceptor implements Interceptor {

    public final ConnectivityManager connectivityManager;


    public ConnectivityInterceptor(ConnectivityManager connectivityManager){
        this.connectivityManager = connectivityManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. Connected-or-connecting counts as
        // online, so a request can still fail while the link is coming up.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if(!isConnected){
            throw new NoConnectivityException();
        }

        Request original = chain.request();
        return chain.proceed(original.newBuilder().build());
    }


}
