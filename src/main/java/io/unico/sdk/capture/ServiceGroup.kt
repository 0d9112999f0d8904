package io.unico.sdk.capture

/** The service group that [ServiceGroupProvider] supplies. */
interface ServiceGroup
