package io.unico.sdk.capture

fun interface FlagTarget {
    fun setFlag(visible: Boolean)
}
