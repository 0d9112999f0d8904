/*
 * Supplies a new InsetsConfig built with false on each invocation.
 */
package io.unico.sdk.capture

internal object InsetsFactory : () -> InsetsConfig {
    override fun invoke(): InsetsConfig = create()

    fun create(): InsetsConfig = InsetsConfig(false)
}
