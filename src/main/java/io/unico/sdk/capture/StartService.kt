package io.unico.sdk.capture

/** The service that [StartServiceProvider] supplies. */
interface StartService
