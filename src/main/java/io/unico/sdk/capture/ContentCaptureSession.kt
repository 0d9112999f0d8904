package io.unico.sdk.capture

import kotlin.coroutines.Continuation

class ContentCaptureSession(private val focusable: StatusChecker) : UseCase<Void?, Boolean> {
    // UseCase declares the suspending call in its compiled form; the status is checked at once.
    override fun execute(params: Void?, continuation: Continuation<in Boolean>): Any {
        return focusable.check()
    }
}
