/*
 * Returns a new DefaultService as the CaptureService each time this zero-argument function is
 * invoked, with no caching or shared state.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureService
import io.unico.sdk.capture.CaptureService.DefaultService as DefaultCaptureService

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object UnicoCheckLoaderLoadSdkInjectionsLambda2 : Lambda<CaptureService>(0), Function0<CaptureService> {
    override fun invoke(): CaptureService = DefaultCaptureService()
}
