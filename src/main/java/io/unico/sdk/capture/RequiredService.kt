package io.unico.sdk.capture

/** The service that [ServiceHandleLambda] requires. */
interface RequiredService
