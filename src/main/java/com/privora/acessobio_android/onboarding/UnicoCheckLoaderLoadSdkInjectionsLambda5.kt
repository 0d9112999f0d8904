/*
 * Creates, but does not throw, a new UnicoCheckException on every invoke, so callers receive it as
 * a value.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.UnicoCheckException

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object UnicoCheckLoaderLoadSdkInjectionsLambda5 : Lambda<UnicoCheckException>(0), Function0<UnicoCheckException> {
    override fun invoke(): UnicoCheckException = UnicoCheckException()
}
