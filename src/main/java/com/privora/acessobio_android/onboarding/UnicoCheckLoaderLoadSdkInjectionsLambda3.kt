/*
 * Builds a new CaptureController with its no-argument constructor on every invoke, keeping no
 * state between calls.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureController

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object UnicoCheckLoaderLoadSdkInjectionsLambda3 : Lambda<CaptureController>(0), Function0<CaptureController> {
    override fun invoke(): CaptureController = CaptureController()
}
