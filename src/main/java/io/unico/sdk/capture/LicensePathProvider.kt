package io.unico.sdk.capture

/** Gives the path of the liveness licence file that a reference names. */
interface LicensePathProvider {
    fun getLicensePath(reference: String): String
}
