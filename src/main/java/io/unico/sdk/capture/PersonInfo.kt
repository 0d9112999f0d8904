package io.unico.sdk.capture

/** A person's data as [PersonInfoProvider] gives it; [DefaultPersonInfoProvider] gives no value at positions 6, 9 and 10, whose names here are guesses. */
data class PersonInfo(
    val name: String?,
    val lastName: String?,
    val taxId: String?,
    val birthDate: String?,
    val birthCity: String?,
    val birthCityCode: String?,
    val birthState: String?,
    val birthCountry: String?,
    val birthCountryCode: String?,
    val nationalityCode: String?
)
