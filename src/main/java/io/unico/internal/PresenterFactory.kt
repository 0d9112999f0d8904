package io.unico.internal

import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Creates the liveness screen's presenter. The presenter (LivenessPresenter and the per-action
 * sessions it drives) is left out of the build, so there is none to create; the licence check
 * before the screen is made keeps this from being reached.
 */
object PresenterFactory {
    @JvmStatic
    fun create(
        screen: LivenessContract.Screen,
        scope: CoroutineScope,
        mode: HostMode,
        config: OzConfig,
    ): LivenessContract.Presenter =
        throw IllegalStateException("The liveness presenter is not in this build ($mode)")
}
