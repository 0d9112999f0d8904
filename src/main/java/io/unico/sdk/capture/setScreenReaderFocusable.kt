package io.unico.sdk.capture

import android.content.Context

/**
 * The module that an [isFocusable] loads into the service locator for its context. The first
 * commit names no service for it to register, so its injection registers nothing.
 */
class setScreenReaderFocusable(private val context: Context) : Module {
    override fun inject() {
    }
}
