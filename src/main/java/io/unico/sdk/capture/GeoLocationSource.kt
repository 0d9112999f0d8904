package io.unico.sdk.capture

fun interface GeoLocationSource {
    suspend fun getCurrentLocation(): GeoLocationData?
}
