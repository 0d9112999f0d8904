/*
 * Supplies a factory lambda that, on each invoke, builds a new ListHolder wrapping its own fresh,
 * empty mutable list.
 */
package io.unico.sdk.capture

import kotlin.jvm.internal.Lambda

internal object BindingThree : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        val result = createListener()
        return result
    }

    fun createListener(): ListHolder {
        val factory = mutableListOf<Any>()
        val listener = ListHolder(factory)
        return listener
    }
}
