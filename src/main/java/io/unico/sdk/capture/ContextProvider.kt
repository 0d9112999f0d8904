package io.unico.sdk.capture

import android.content.Context

/** Hands out the context that [CaptureDependencies] was made with. */
internal class ContextProvider(private val context: Context) : () -> Context {
    override fun invoke(): Context = context
}
