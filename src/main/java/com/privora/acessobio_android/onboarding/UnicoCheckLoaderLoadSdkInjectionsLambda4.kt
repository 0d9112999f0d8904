/*
 * Builds a new CaptureSettings with its no-argument constructor on every invoke, keeping no state
 * between calls.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureSettings

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object UnicoCheckLoaderLoadSdkInjectionsLambda4 : Lambda<CaptureSettings>(0), Function0<CaptureSettings> {
    override fun invoke(): CaptureSettings = CaptureSettings()
}
