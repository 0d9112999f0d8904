package io.unico.sdk.capture

/** The service that [SecurityLookupLambda] finds registered under a name. */
interface RegisteredService
