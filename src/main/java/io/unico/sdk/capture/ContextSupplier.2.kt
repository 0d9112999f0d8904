package io.unico.sdk.capture

import android.content.Context

internal class ContextSupplier(private val context: Context) : () -> ContextComponent {
    override fun invoke(): ContextComponent = ContextComponent(context)
}
