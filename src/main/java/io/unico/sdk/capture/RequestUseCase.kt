package io.unico.sdk.capture

fun interface RequestUseCase {
    suspend fun execute(s: String): Outcome<Unit>
}
