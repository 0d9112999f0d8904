/*
 * Each invoke delegates to create, which builds a new AndroidEnvironment from the held context.
 */
package io.unico.sdk.capture

import android.content.Context

internal class RecreatingProvider(private val context: Context) : Function0<CaptureContract.Environment> {
	override fun invoke(): CaptureContract.Environment {
		return create()
	}

	fun create(): CaptureContract.Environment {
		return AndroidEnvironment(context)
	}
}
