package io.unico.sdk.capture

/** An SDK that a [SdkRegistry] holds, under its class name. */
interface SdkEntry
