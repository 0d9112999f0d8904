package io.unico.sdk.capture

import android.net.ConnectivityManager

interface ConnectivityProvider {
    fun getConnectivityManager(): ConnectivityManager
}
