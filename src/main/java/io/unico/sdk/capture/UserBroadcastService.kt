package io.unico.sdk.capture

/** The service that [UserBroadcastSupplier] supplies: it reports the stored records for an identifier. */
interface UserBroadcastService {
    fun onSystemClosedCameraTimeoutSession(any: Any?): Any?
}
