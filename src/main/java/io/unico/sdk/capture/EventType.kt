package io.unico.sdk.capture

/** The events that the broadcasters send; each goes out under its name. */
enum class EventType {
    FLAG, ITEMS, EVIDENCE, LIST_UPDATED, MESSAGE_RECEIVED, OUTPUT, STATE_CHANGED, TEXT, TRANSACTION_ID;

    fun key(): String = name

    fun eventKey(): String = name

    fun code(): String = name
}
