package io.unico.sdk.capture

/** The texts that the liveness screen's try-again view shows. */
class DorothyScreenTexts(private val texts: ProviderUiTexts) {
    fun title(): String = texts.title

    fun message(): String = texts.message

    fun buttonText(): String = texts.buttonText
}
