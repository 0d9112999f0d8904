package io.unico.sdk.capture

/** Gives the text that a [ValueReader] reads; the first commit also names it ValueProvider. */
fun interface TextValueProvider {
    fun provideValue(): String
}
