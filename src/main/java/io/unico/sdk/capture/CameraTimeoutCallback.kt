/*
 * Routes capture-session events to a controller. As a no-argument function, it tells the session
 * listener that the user closed the camera. As a handler, it validates results and moves the
 * controller's state. Each instance is built by one of two constructors, and only the fields that
 * constructor set may be read. Calling invoke on a controller-built instance, or a handler method
 * on a listener-built one, throws UninitializedPropertyAccessException. Failures and a true
 * validation result set an Error state with a fixed code. Restoring and cancelling put back the
 * state captured at construction.
 */
package io.unico.sdk.capture

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import io.unico.sdk.capture.CaptureListener as CaptureSessionController
import io.unico.sdk.capture.DorothyResult as CaptureState
import io.unico.sdk.capture.NextStepResponse as CaptureAbort
import io.unico.sdk.capture.OzLivenessCaptureFlow as CaptureController
import io.unico.sdk.capture.PredictResponse as CaptureResult
import io.unico.sdk.capture.ProcessingError as ErrorInfo
import io.unico.sdk.capture.ScanSessionListener as CaptureHandler

internal class CameraTimeoutCallback private constructor() : Lambda<Unit>(0), Function0<Unit>, CaptureHandler {
    /**
     * Set only by the one-argument constructor and read only through invoke.
     */
    private lateinit var sessionController: CaptureSessionController
    /**
     * Set only by the two-argument constructor; every handler method passes it to the controller's
     * static helpers.
     */
    private lateinit var controller: CaptureController
    /**
     * The state that onCancel and a restoring onNextStep write back, and the one validate and
     * fetchInfo inspect.
     */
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

    override fun validate(): Boolean {
        return when (val event = this.state) {
            is CaptureState.Success -> {
                // When validateEntries returns true, the controller is first switched to Error(43)
                // and then that same true is returned. False leaves state untouched. Any state
                // other than Success skips validation and yields false.
                val matched = CaptureController.validator(controller)
                    .validateEntries(
                        event.key(), event.value()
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

    override fun onValidatedResult(capture: Boolean) {
        CaptureController.toggleHandler(this@CameraTimeoutCallback.controller)
            .invoke(capture)
    }

    override fun onCancel() {
        CaptureController.setState(
            controller, state
        )
    }

    override fun auditTrail(): List<String> {
        return super.auditTrail()
    }

    override suspend fun fetchInfo(): CaptureResult? {
        // Returns whatever the controller's processor gives for the stored state, which may be
        // null.
        return CaptureController.processor(controller)(
            state
        )
    }

    override fun onFailure(
        error: ErrorInfo
    ) {
        CaptureController.setState(
            controller, CaptureState.Error(
                37
            )
        )
    }

    override fun onNextStep(onAbort: CaptureAbort) {
        // A restoring abort reverts to the construction-time state; any other abort calls the
        // toggle handler with false.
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

    override fun onDone() {
        // Unlike onNextStep, no dispatcher switch happens, so the handler runs on the calling
        // thread.
        runBlocking {
            CaptureController.toggleHandler(controller)(false)
        }
    }


}
