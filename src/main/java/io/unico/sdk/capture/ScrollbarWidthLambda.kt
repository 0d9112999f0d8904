/*
 * Supplies a zero-argument factory whose invoke returns a newly built StandaloneComponent on each
 * call, exposed through a shared INSTANCE.
 */
package io.unico.sdk.capture

import kotlin.jvm.internal.Lambda

internal class ScrollbarWidthLambda : Lambda<StandaloneComponent>(0), Function0<StandaloneComponent> {
    override fun invoke(): StandaloneComponent =
        createComponent()

    fun createComponent(): StandaloneComponent = StandaloneComponent()

    companion object {
        @JvmField
        val INSTANCE = ScrollbarWidthLambda()
    }
}
