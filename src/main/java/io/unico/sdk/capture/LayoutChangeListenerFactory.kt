/*
 * Hands out a new LayoutChangeListener each time it is invoked as a function.
 */
package io.unico.sdk.capture

internal object LayoutChangeListenerFactory : () -> LayoutChangeListener {

    override fun invoke(): LayoutChangeListener = createListener()

    fun createListener(): LayoutChangeListener = LayoutChangeListener()
}
