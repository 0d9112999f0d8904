package io.unico.sdk.capture

fun interface SendEnterprisesUseCase {
    fun execute(enterprises: List<Enterprise>): Boolean?
}
