package io.unico.sdk.capture

import kotlin.coroutines.Continuation

class GetFlagUseCase(private val flagProvider: FlagProvider) : UseCase<Void?, Boolean> {
    // UseCase declares the suspending call in its compiled form; the flag is read at once.
    override fun execute(params: Void?, continuation: Continuation<in Boolean>): Any = flagProvider.getFlag()
}
