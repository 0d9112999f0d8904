package io.unico.sdk.capture

import kotlin.jvm.internal.Lambda
import lf.ListFactory

internal object BindingThree : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        val result = createListener()
        return result
    }

    fun createListener(): ListHolder {
        val factory = ListFactory.create()
        val listener = ListHolder(factory)
        return listener
    }
}
