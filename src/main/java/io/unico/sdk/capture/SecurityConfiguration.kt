package io.unico.sdk.capture

/** What the liveness SDK's start needs: the licence to load and the settings package it reads. */
class SecurityConfiguration(
    private val licenseReference: String,
    private val initOptions: String,
) {
    fun licenseReference() = licenseReference
    fun initOptions() = initOptions
}
