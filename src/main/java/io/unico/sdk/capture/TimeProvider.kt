package io.unico.sdk.capture

object TimeProvider {
    @JvmStatic
    fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /** The time that an [enforcePermission] report is stamped with. */
    @JvmStatic
    fun AcessoBioListener(): Long = currentTimeMillis()
}
