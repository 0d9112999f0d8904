package io.unico.sdk.capture

/** Sends the capture events on; the service locator hands it out. */
interface CaptureEventDispatcher {
    fun dispatch(event: RecordedCaptureEvent)

    companion object {
        /** The dispatcher that the service locator hands out ([CaptureEventRecorder] calls it EventDispatcher). */
        val INSTANCE: CaptureEventDispatcher
            get() = ServiceLocator.resolve(CaptureEventDispatcher::class) as CaptureEventDispatcher?
                ?: throw NotImplementedError(CaptureEventDispatcher::class.java.simpleName)
    }
}
