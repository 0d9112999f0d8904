package io.unico.sdk.capture

/** Holds a text. */
fun interface TextHolder {
    fun text(): String

    fun readText(): String = text()

    /** The text that [TextSource] gives; no file tells what it holds, so it stays empty. */
    object Holder {
        val TEXT: String = ""
    }
}
