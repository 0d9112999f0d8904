package io.unico.internal

/** The digest of a session's media file; analytics report it by its [code]. */
class MediaHash(private val digest: String) {
    fun code(): Int = digest.hashCode()
}
