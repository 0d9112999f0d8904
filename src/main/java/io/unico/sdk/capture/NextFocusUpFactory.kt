/*
 * Singleton supplier that returns a new setNextFocusUpId on every invoke.
 */
package io.unico.sdk.capture

internal object NextFocusUpFactory : () -> setNextFocusUpId {
    override fun invoke(): setNextFocusUpId = setNextFocusUpId()
}
