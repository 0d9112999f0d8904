package br.com.evladex.sdk.android.selfielib;

import java.io.IOException;

/**
 * Thrown by ConnectivityInterceptor when the device has no usable network.
 */
public class NoConnectivityException extends IOException {
    public NoConnectivityException() {
        super("No network connection");
    }
}
