package io.unico.sdk.capture

/** The handlers of the loader's graph that SdkInvoker gathers. */
class HandlerBundle(val reentryHandler: ReentryHandler)
