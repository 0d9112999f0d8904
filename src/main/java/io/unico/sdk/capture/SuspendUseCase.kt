package io.unico.sdk.capture

/** A use case that runs suspended. */
interface SuspendUseCase<P, R> {
    suspend fun execute(params: P): R
}
