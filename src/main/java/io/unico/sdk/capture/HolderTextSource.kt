/*
 * Adapts a TextHolder to PlainTextProvider by delegating each text request to readText.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.PlainTextProvider as TextSource

class HolderTextSource(source: TextHolder) : TextSource {
    private val source: TextHolder = source

    override fun provideText(): String {
        return source.readText()
    }
}
