package io.unico.sdk.capture

/**
 * Passes the untyped apply input to the delegate's check after a cast to CheckRequest?, so input
 * of any other type throws ClassCastException.
 */
class ClosedCameraHandler(
    private val delegate: RequestChecker
) : RequestCheckUseCase {
    override fun apply(value: Any?): Any? {
        return handle(value as CheckRequest?)
    }

    private fun handle(request: CheckRequest?): Boolean {
        return delegate.check(request)
    }
}
