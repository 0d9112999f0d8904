/*
 * Wraps a PopupError and reports the text it produces as this source's value.
 */
package io.unico.sdk.capture

class BottomDocument(
    private val source: PopupError
) : DocumentSource {
    fun text(): DocumentText = source.text()

    override fun value(): Any = text()
}
