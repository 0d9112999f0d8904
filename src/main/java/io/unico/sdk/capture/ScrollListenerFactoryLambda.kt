/*
 * Supplies a new ScrollListener on every call, as a no-argument function object.
 */
package io.unico.sdk.capture

internal object ScrollListenerFactoryLambda : () -> ScrollListener {

    override fun invoke(): ScrollListener = createListener()

    fun createListener() : ScrollListener = ScrollListener()

}
