package io.unico.sdk.capture

/** Where the device is, as far as its last known location and the geocoder tell. */
data class GeoLocationData(
    val address: String?,
    val altitude: Double?,
    val city: String?,
    val country: String?,
    val district: String?,
    val latitude: Double?,
    val longitude: Double?,
    val neighborhood: String?,
    val postalCode: String?,
    val precision: Float?,
    val state: String?,
)
