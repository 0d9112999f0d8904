package io.unico.sdk.capture

class CaptureServiceImpl() : CaptureService {
    private var repository: CameraTimeoutRepository? = null

    internal constructor(repository: CameraTimeoutRepository) : this() {
        this.repository = repository
    }
}
