package io.unico.sdk.capture

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class CameraTimeoutCallback private constructor() : Lambda<Unit>(0), Function0<Unit>, CaptureHandler {
    private lateinit var sessionController: CaptureSessionController
    private lateinit var controller: CaptureController
    private lateinit var state: CaptureState

    constructor(sessionController: CaptureSessionController) : this() {
        this.sessionController = sessionController
    }

    constructor(controller: CaptureController, state: CaptureState) : this() {
        this.controller = controller
        this.state = state
    }

    override fun invoke() {
        closeCameraManually()
    }

    fun closeCameraManually() = sessionController.onUserClosedCameraManually()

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
