package io.unico.sdk.capture

class VoidHandler(
    private val event: StatusSource
) : StatusUseCase {
    override fun execute(input: Any?): Any? {
        // Void has no instances, so any non-null input fails this cast and only null reaches
        // isReady.
        return handle(input as Void?)
    }

    private fun handle(input: Void?): Boolean {
        return this.event.isReady()
    }
}
