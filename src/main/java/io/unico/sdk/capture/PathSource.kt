package io.unico.sdk.capture

/** The keys under which the video configuration is sent. */
enum class PathSource {
    current;

    fun path(): String = name
}
