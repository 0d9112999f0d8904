package br.com.evladex.sdk.android.selfielib;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import hg.c0_2;
import hg.e0_2;
import hg.x_2;

/**
 * Fails a call with NoConnectivityException before anything is sent when the device reports no
 * usable network.
 */
public class ConnectivityInterceptor implements x_2{

    public final ConnectivityManager connectivityManager;


    public ConnectivityInterceptor(ConnectivityManager connectivityManager){
        this.connectivityManager = connectivityManager;
    }

    @Override
    public e0_2 intercept(x_2.a_2 chain) throws IOException {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network and a network that is neither connected nor connecting both count
        // as offline.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if(!isConnected){
            throw new NoConnectivityException();
        }

        c0_2 original = chain.a();
        return chain.d(original.g().b());
    }


}
