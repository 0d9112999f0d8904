package io.unico.sdk.capture

/** Gives a text at once, as [HolderTextSource] does from its [TextHolder]. */
interface PlainTextProvider {
    fun provideText(): String
}
