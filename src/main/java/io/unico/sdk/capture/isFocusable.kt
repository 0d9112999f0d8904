/*
 * Registers the list from setScreenReaderFocusable(context) with ServiceLocator at construction,
 * then forwards suspend calls to the cluster from ClusterLoader, fetched lazily so the lookup
 * follows this registration.
 */
package io.unico.sdk.capture

import android.content.Context
import io.unico.sdk.capture.ServiceLocator

class isFocusable(context: Context) {

    private val onUserClosedCameraManually by lazy { ClusterLoader.invoke() }

    init {
        ServiceLocator.onUserClosedCameraManually(listOf(setScreenReaderFocusable(context)))
    }

    private fun onSystemClosedCameraTimeoutSession() = onUserClosedCameraManually

    suspend fun onUserClosedCameraManually() = onSystemClosedCameraTimeoutSession().onUserClosedCameraManually()
}
