package io.unico.sdk.capture

public open class TextValue(
	private val text: String
) {
	public open fun text(): String = text
}
