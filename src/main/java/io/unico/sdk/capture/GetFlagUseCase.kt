package io.unico.sdk.capture

class GetFlagUseCase(private val flagProvider: FlagProvider) : UseCase<Void?, Boolean> {
    override fun execute(params: Void?): Boolean = flagProvider.getFlag()
}
