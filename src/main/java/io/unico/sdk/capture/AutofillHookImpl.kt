package io.unico.sdk.capture

/** The [AutofillHook] made from the registered [AutofillBridge]. */
class AutofillHookImpl(private val dependency: AutofillBridge) : AutofillHook
