package io.unico.sdk.capture

/** Checks a [ValidationInput]; [ValidationCondition] hands on its answer. */
interface InputValidator {
    fun validate(input: ValidationInput): Any?
}
