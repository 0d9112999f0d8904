package io.unico.sdk.capture

class LayerTypeFilter(
    private val dispatcher: EventDispatcher,
    private val path: PayloadEncoder
) : EventTracker {
    override fun track(
        name: String,
        values: Map<Any, Any>
    ): Boolean {
        val responseObject = path.encode(
            PayloadRequest(
                PayloadRequest.Kind.STANDARD,
                PayloadRequest.Mode.DEFAULT,
                values
            )
        )
        val events = arrayListOf(TrackedEvent(name, responseObject))
        return dispatcher.dispatch(events) ?: false
    }
}
