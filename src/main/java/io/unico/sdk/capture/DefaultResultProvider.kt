/*
 * Implements ProvidedResultProvider by passing each provideResult call straight to the
 * ResultSource's loadResult.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.ProvidedResultProvider as ResultProvider

class DefaultResultProvider(
    private val sourceProvider: ResultSource,
    private val dependency: ProviderDependency,
    private val option: ProviderOption
): ResultProvider {

    override fun provideResult(): ProvidedResult {
        return sourceProvider.loadResult()
    }

}
