package io.unico.sdk.capture

/** The result that a [MappedResultProvider] gives: the text that its source fetched. */
class ProviderResult(val text: String) {
    /** Makes a [ProviderResult] of a fetched text. */
    object Mapper {
        fun map(text: String): ProviderResult = ProviderResult(text)
    }
}
