/*
 * Builds a new ContextBoundService around the Context captured at construction each time it is
 * invoked.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context

import io.unico.sdk.capture.ContextBoundService

internal class LocalVoiceFactory(private val context: Context) :
    () -> ContextBoundService {

    override fun invoke(): ContextBoundService {
        return ContextBoundService(context)
    }

}
