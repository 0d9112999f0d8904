package io.unico.sdk.capture

class CameraStatusAdapter(private val source: StatusSource) : ValueProvider {
    private fun readStatus(input: Void?): Boolean {
        return this.source.currentStatus()
    }

    override fun provide(input: Any?): Any? {
        return readStatus(input as Void?)
    }
}
