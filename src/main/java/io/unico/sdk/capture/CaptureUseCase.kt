package io.unico.sdk.capture

/** The capture use case, made over the [CaptureRepository] that the service locator hands out. */
class CaptureUseCase(private val repository: CaptureRepository) {
    /** Made over the [CaptureRepository] that the service locator hands out. */
    constructor() : this(ServiceLocator.resolve(CaptureRepository::class) as CaptureRepository)

    companion object
}
