/*
 * Lets callers read a possibly absent message list or replace it.
 */
package io.unico.sdk.capture

interface PopupErrorSink {
    fun messages(): List<String>?
    fun setMessages(messages: List<String>)
}
