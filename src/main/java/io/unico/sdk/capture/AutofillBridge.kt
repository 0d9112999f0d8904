package io.unico.sdk.capture

/** What a [AutofillHook] is made with; registered in the service locator. */
interface AutofillBridge
