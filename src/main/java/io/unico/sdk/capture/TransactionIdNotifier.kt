/*
 * Sends a transaction id to each registry listener under the TRANSACTION_ID event key.
 */
package io.unico.sdk.capture

class TransactionIdNotifier(
    private val registry: ListenerRegistry
) : TransactionIdHandler {
    /**
     * A null id returns null without notifying anyone.
     */
    override fun handleTransactionId(transactionID: Any?): Any? = this.notifyTransactionId(transactionID as String?)

    private fun notifyTransactionId(scope: String?): Boolean? = scope?.let { id ->
            registry.listeners().forEach {
                it.onEvent(
                    EventType.TRANSACTION_ID.eventKey(),
                    id
                )
            }

        // True is returned only after every listener has been called.
        true
    }
}
