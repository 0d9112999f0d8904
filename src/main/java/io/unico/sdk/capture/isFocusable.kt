package io.unico.sdk.capture

import android.content.Context
import lf.ContextWrapperFactory
import io.unico.sdk.capture.ServiceLocator as focusSearch

class isFocusable(context: Context) {

    private val onUserClosedCameraManually by lazy { ClusterLoader.invoke() }

    init {
        focusSearch.onUserClosedCameraManually(ContextWrapperFactory.wrap(setScreenReaderFocusable(context)))
    }

    private fun onSystemClosedCameraTimeoutSession() = onUserClosedCameraManually

    suspend fun onUserClosedCameraManually() = onSystemClosedCameraTimeoutSession().onUserClosedCameraManually()
}
