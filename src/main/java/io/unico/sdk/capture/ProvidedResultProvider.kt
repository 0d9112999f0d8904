package io.unico.sdk.capture

/** Gives a [ProvidedResult]; [DefaultResultProvider] takes it from its [ResultSource]. */
interface ProvidedResultProvider {
    fun provideResult(): ProvidedResult
}
