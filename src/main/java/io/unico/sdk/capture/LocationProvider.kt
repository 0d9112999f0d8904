package io.unico.sdk.capture

/** Gives where the device is; this one has no source of locations and gives none. */
open class LocationProvider {
    open suspend fun getLocation(): LocationInfo? = null
}
