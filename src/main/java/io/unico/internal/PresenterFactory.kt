package io.unico.internal

import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Creates the liveness screen's presenter: the camera controller that [ABFlags.createController]
 * picks after its checks. The licence check before the screen is made keeps this from being reached
 * without a licence.
 */
object PresenterFactory {
    @JvmStatic
    fun create(
        screen: LivenessContract.Screen,
        scope: CoroutineScope,
        mode: HostMode,
        config: OzConfig,
    ): LivenessContract.Presenter = ABFlags.instance.createController(screen, scope, mode, config)
}
