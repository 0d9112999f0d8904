package io.unico.sdk.capture

/** What the host starts the liveness screen with. */
class DorothyParams(
    private val actions: List<String>?,
    private val maxAttempts: Int = 0,
    private val sdkKey: String = "",
    private val retryColors: DorothyRetryColors? = null,
    private val providerUiTexts: ProviderUiTexts = ProviderUiTexts(),
) {
    fun retryColors(): DorothyRetryColors? = retryColors

    fun maxAttempts(): Int = maxAttempts

    fun sdkKey(): String = sdkKey

    fun providerUiTexts(): ProviderUiTexts = providerUiTexts

    companion object {
        /** Gives the action names of the parameters in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? =
            (args[0] as DorothyParams).actions
    }
}
