package io.unico.sdk.capture

/** Checks a [CheckRequest]. */
interface CheckDataSource {
    suspend fun check(request: CheckRequest): ResultState<Boolean>
}
