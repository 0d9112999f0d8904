package io.unico.sdk.capture

/** The service that [UserBroadcastSupplier] supplies. */
interface UserBroadcastService
