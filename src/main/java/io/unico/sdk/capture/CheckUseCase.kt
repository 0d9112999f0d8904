/*
 * Adapts CheckDataSource to SuspendUseCase: execute hands the request to check and returns its
 * ResultState unchanged.
 */
package io.unico.sdk.capture

class CheckUseCase(
    private val mediaDirs: CheckDataSource
) : SuspendUseCase<CheckRequest, ResultState<Boolean>> {

    private suspend fun runCheck(dirs: CheckRequest): ResultState<Boolean> {
        return mediaDirs.check(dirs)
    }

    override suspend fun execute(params: CheckRequest): ResultState<Boolean> = runCheck(params)
}
