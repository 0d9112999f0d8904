/*
 * Unchecked exception for SDK setup errors.
 */
package com.privora.acessobio_android.exceptions

class UnicoCheckException(message: String?) : RuntimeException(message) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Messages are ignored: any two instances of exactly this class compare equal, and
        // hashCode agrees with that.
        if (other?.javaClass != UnicoCheckException::class.java) return false
        return true
    }

    override fun hashCode(): Int {
        return UnicoCheckException::class.java.hashCode()
    }
}
