package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class CameraTimeoutCallback(
    private val controller: CaptureController,
    private var state: CaptureState
) : CaptureHandler {

    override fun validateCapture(): Boolean {
        return when (val event = this.state) {
            is CaptureState.Captured -> {
                val matched = CaptureController.validator(controller)
                    .matches(
                        event.payload().primary(), event.payload().secondary()
                    ).also { canceled: Boolean ->
                        if (canceled) CaptureController.setState(
                            controller, CaptureState.Error(43)
                        )
                    }
                matched
            }
            else -> false
        }
    }

    override fun onCaptureToggled(capture: Boolean) {
        CaptureController.toggleHandler(this@CameraTimeoutCallback.controller)
            .invoke(capture)
    }

    override fun restoreState() {
        CaptureController.setState(
            controller, state
        )
    }

    override fun messages(): List<String> {
        return super.messages()
    }

    override suspend fun process(): CaptureResult? {
        return CaptureController.processor(controller)(
            state
        )
    }

    override fun onError(
        error: ErrorInfo
    ) {
        CaptureController.setState(
            controller, CaptureState.Error(
                37
            )
        )
    }

    override fun handleAbort(onAbort: CaptureAbort) {
        if (onAbort.shouldRestore()) {
            CaptureController.setState(controller, state)
        } else {
            // Blocks until the controller's dispatcher has run the follow-up work.
            runBlocking {
                withContext(CaptureController.dispatcher(controller)) {
                    CaptureController.toggleHandler(controller)(false)
                }
            }
        }
    }

    override fun onStop() {
        runBlocking {
            CaptureController.toggleHandler(controller)(false)
        }
    }

}
