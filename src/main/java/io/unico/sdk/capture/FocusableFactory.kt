package io.unico.sdk.capture

import android.content.Context

internal class FocusableFactory(private val context: Context) : () -> isFocusable {
    override fun invoke(): isFocusable = isFocusable(context)
}
