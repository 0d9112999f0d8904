package io.unico.sdk.capture

/** An error shown in a popup, with its text. */
interface PopupError {
    fun text(): DocumentText
}
