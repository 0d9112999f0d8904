/*
 * Reads the active network once, when the provider is constructed, through the inherited
 * connectivity manager.
 */
package io.unico.sdk.capture

import android.content.Context
import android.net.Network

internal class ActiveNetworkProvider(context: Context) :
    ConnectivityAware(context) {

    private val activeNetwork: Network? = this.getConnectivityManager().activeNetwork

}
