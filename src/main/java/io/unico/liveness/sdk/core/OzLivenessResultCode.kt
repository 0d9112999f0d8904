package io.unico.liveness.sdk.core

/** The result codes that the liveness screen finishes with. */
object OzLivenessResultCode {
    /**
     * Whether [code] comes from the online licence check, whose own message the screen passes on.
     * The online licence manager that finishes with such codes is not in this build, so none of
     * the codes that the screen finishes with here is one.
     */
    @JvmStatic
    fun isOnlineLicenseResultCode(code: Int): Boolean = false
}
