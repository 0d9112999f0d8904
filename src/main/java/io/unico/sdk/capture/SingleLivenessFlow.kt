package io.unico.sdk.capture

import androidx.activity.result.contract.ActivityResultContracts
import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction

/** Runs the liveness capture once and hands its result to the host. */
class SingleLivenessFlow(
    private val activity: DorothyActivity,
    private val actions: List<OzAction>,
    private val callback: DorothyActivityCallback?,
    private val errorReporter: ErrorReporter,
) {
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        callback?.onFinish(DorothyResult.fromActivityResult(it.resultCode, it.data), null) { activity.finish() }
    }

    fun start() {
        launcher.launch(OzLivenessSDK.createStartIntent(actions))
    }
}
