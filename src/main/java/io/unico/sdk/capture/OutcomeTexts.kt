package io.unico.sdk.capture

object OutcomeTexts {
    /**
     * Returns the text of a successful outcome, or an empty string for any other outcome.
     */
    @JvmStatic
    fun textOf(outcome: Outcome<TextHolder>): String =
        try {
            ((outcome as Outcome.Success<*>).value() as TextHolder).text()
        } catch (e: Exception) {
            ""
        }
}
