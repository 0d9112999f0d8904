package io.unico.sdk.capture

/**
 *  Esta classe é usada para validar três parâmetros.
 */
internal class CompositeValidator(private val service: OutputValidator,
                                  private val firstChecker: TextValidator,
                                  private val secondChecker: PreferencesValidator): ParametersValidator {

    /**
     * This method is used to validate the parameters. All three checks always run before the results are combined.
     */
    override fun validate(s: String, output: OutputSettings, preferences: PreferenceSettings): Boolean {
        val outputValid = checkOutput(output)
        val stringValid = checkString(s)
        val preferencesValid = checkPreferences(preferences)
        return outputValid && stringValid && preferencesValid

    }

    private fun checkPreferences(preferences: PreferenceSettings): Boolean {
        return ValidationResults.isValid(secondChecker.validate(preferences))
    }

    private fun checkString(s: String): Boolean {
        return ValidationResults.isValid(firstChecker.validate(s))
    }

    private fun checkOutput(output : OutputSettings): Boolean {
        return ValidationResults.isValid(service.validate(output))
    }

}
