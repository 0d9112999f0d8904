package io.unico.sdk.capture

internal class DelegatingFocusableProvider(
    private val source: FocusableSource
) : FocusableProvider {
    override suspend fun getFocusable(): FocusableResult? = source.getFocusable()
}
