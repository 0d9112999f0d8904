/*
 * Exposes a suspend call that forwards to a findViewsWithText, resolved lazily through
 * SessionInstanceProvider only after init has registered a getTouchables with ServiceLocator.
 */
package io.unico.sdk.capture

import kotlin.Lazy
import io.unico.sdk.capture.ServiceLocator

public class setKeyboardNavigationCluster {
    private val onUserClosedCameraManually: Lazy<findViewsWithText> =
        lazy(SessionInstanceProvider)

    init {
        ServiceLocator.onUserClosedCameraManually(listOf(getTouchables()))
    }

    private fun sessionInstance(): findViewsWithText {
        return onUserClosedCameraManually.value
    }


    public suspend fun onErrorAcessoBio(): getFocusables? {
        return sessionInstance().onUserClosedCameraManually()
    }
}
