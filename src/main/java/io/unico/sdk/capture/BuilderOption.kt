/*
 * Wraps an IAcessoBioBuilder and exposes only its enabled state, read from the builder on each
 * call.
 */
package io.unico.sdk.capture

public class BuilderOption(
	private val builder: IAcessoBioBuilder
) {
	public fun isEnabled(): Boolean {
		return builder.isEnabled()
	}
}
