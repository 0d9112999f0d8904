package io.unico.sdk.capture

/** A component that the service locator hands out, made from [AutofillBridge]. */
interface AutofillHook
