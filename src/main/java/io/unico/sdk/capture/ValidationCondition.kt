/*
 * Adapts InputValidator as a Condition; execute casts its argument to ValidationInput, so null or
 * another type throws, and returns the validator's result.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.StatusUseCase as Condition

class ValidationCondition(private val validator: InputValidator) :
    Condition {
        override fun execute(
        o: Any?
    ):
            Any? {
        val result = validator.validate(o as ValidationInput)
        return result
    }
}
