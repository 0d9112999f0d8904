/*
 * Supplies the default capture option when invoked as a zero-argument function; create returns a
 * new CaptureChoice.Default on each call.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import io.unico.sdk.capture.CaptureChoice as CaptureOption

internal object ScrollbarPositionFactory : Lambda<CaptureOption>(0), Function0<CaptureOption> {
    override operator fun invoke(): CaptureOption = create()

    fun create(): CaptureOption =
        CaptureOption.Default()
}
