/*
 * Supplies CaptureService, constructing a new CaptureServiceImpl on every invocation.
 */
package io.unico.sdk.capture

internal class SaveEnabledFactory : () -> CaptureService {
    override fun invoke(): CaptureService {
        return create()
    }

    fun create(): CaptureService {
        return CaptureServiceImpl()
    }

}
