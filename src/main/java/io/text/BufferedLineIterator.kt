package io.text

import java.io.BufferedReader

/**
 * Reads one line ahead, so hasNext can be asked any number of times.
 */
class BufferedLineIterator(private val reader: BufferedReader) : Iterator<String> {
    private var nextLine: String? = null
    private var done = false

    override fun hasNext(): Boolean {
        if (nextLine == null && !done) {
            nextLine = reader.readLine()
            done = nextLine == null
        }
        return nextLine != null
    }

    override fun next(): String {
        if (!hasNext()) throw NoSuchElementException()
        return nextLine!!.also { nextLine = null }
    }
}
