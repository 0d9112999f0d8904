package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Opens a capture through the [CaptureFacade], off the main thread. */
internal class DefaultSession(
    private val facade: CaptureFacade,
    private val environment: CaptureContract.Environment,
) : CaptureContract.Session {
    override fun open(featureId: String, packageName: String, requestId: String) {
        CoroutineScope(Dispatchers.IO).launch { facade.process(featureId, packageName, requestId) }
    }
}
