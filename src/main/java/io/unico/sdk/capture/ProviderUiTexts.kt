package io.unico.sdk.capture

/** The texts of the liveness screen's try-again view, as the host gives them. */
data class ProviderUiTexts(
    val title: String = "",
    val message: String = "",
    val buttonText: String = "Try again",
)
