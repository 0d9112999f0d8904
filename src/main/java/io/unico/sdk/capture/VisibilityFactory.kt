/*
 * Supplies a new CaptureLocalDataSource each time it is invoked as a function.
 */
package io.unico.sdk.capture

internal object VisibilityFactory : () -> CaptureLocalDataSource {
    override fun invoke() = CaptureLocalDataSource()
}
