/*
 * Sends a capture evidence to each listener in the registry under the EVIDENCE event key,
 * returning true once sent, or null when the input is null.
 */
package io.unico.sdk.capture

class EvidenceNotifier(
    private val registry: ListenerRegistry
) : EvidenceHandler {
    private fun notifyEvidence(visualEvidence: CaptureEvidence?): Boolean? = visualEvidence?.let { contextActivatingWidget ->
            registry.listeners()
                .forEach { it.onEvent(EventType.EVIDENCE.eventKey(), contextActivatingWidget) }

            true
    }

    /**
     * A non-null argument that is not a CaptureEvidence fails the cast.
     */
    override fun handleEvidence(environment: Any?): Any? = notifyEvidence(environment as CaptureEvidence?)
}
