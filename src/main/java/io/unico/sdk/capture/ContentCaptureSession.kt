package io.unico.sdk.capture

class ContentCaptureSession(private val focusable: StatusChecker) : UseCase<Void?, Boolean> {
    override fun execute(params: Void?): Boolean {
        return focusable.check()
    }
}
