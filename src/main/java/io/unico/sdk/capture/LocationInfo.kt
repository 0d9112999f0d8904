package io.unico.sdk.capture

/** Where the device is, as a [LocationProvider] finds it: its coordinates and its address. */
data class LocationInfo(
    val latitude: Double?,
    val longitude: Double?,
    val altitude: Double?,
    val accuracy: Float?,
    val subAdminArea: String?,
    val adminArea: String?,
    val countryName: String?,
    val postalCode: String?,
    val addressLine: String?,
    val city: String?,
    val district: String?,
)
