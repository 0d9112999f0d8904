package io.unico.sdk.capture

/** What a [ValueHook] is made with; registered in the service locator. */
interface ValueBridge
