package io.unico.sdk.capture

/** Handles the transaction id that a capture reports. */
fun interface TransactionIdHandler {
    fun handleTransactionId(transactionID: Any?): Any?
}
