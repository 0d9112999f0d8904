/*
 * Forwards provide's two strings to StringValueSource.read and returns its nullable result
 * unchanged.
 */
package io.unico.sdk.capture

internal class StringValueAdapter(private val source: StringValueSource) : StringValueProvider {
    override fun provide(first: String, second: String): String? {
        return source.read(first, second)
    }
}
