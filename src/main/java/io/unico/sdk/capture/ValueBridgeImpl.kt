package io.unico.sdk.capture

/** The [ValueHook] made from the registered [ValueBridge]. */
class ValueBridgeImpl(private val dependency: ValueBridge) : ValueHook
