/*
 * Returns the same Context given at construction on every invocation.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context

internal class ContextSupplier(private val context: Context) : () -> Context {
    override fun invoke(): Context {
        return context
    }
}
