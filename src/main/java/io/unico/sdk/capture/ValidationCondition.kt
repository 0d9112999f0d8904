package io.unico.sdk.capture

class ValidationCondition(private val validator: InputValidator) :
    Condition {
        override fun evaluate(
        o: Any?
    ):
            Any? {
        val result = validator.validate(o as ValidationInput)
        return result
    }
}
