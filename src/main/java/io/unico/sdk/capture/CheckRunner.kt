package io.unico.sdk.capture

/** Runs the checks that [CollectChecksUseCase] collects. */
object CheckRunner {
    /** What [check] finds. */
    @JvmStatic
    fun evaluate(check: ConditionSource): Any? = check.evaluate()
}
