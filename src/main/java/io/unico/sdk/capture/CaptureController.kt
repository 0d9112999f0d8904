package io.unico.sdk.capture

/**
 * Runs a capture for the screens and callbacks around it, which reach its parts through the static
 * accessors (the result that a successful capture hands to the host's callback).
 */
class CaptureController() {
    private var result: Any? = null
    private var delegate: CaptureControllerDelegate? = null

    constructor(delegate: CaptureControllerDelegate) : this() {
        this.delegate = delegate
    }

    companion object {
        @JvmStatic
        fun resultOf(controller: CaptureController): Any? = controller.result
    }
}
