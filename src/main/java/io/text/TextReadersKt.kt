package io.text

import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

public fun Reader.readText(): String {
    val sb = StringWriter()
    copyTo(sb)
    return sb.toString()
}

public fun Reader.readLines(): List<String> {
    val result = ArrayList<String>()
    forEachLine { result.add(it) }
    return result
}

public fun Reader.forEachLine(action: (String) -> Unit) {
    // Already-buffered readers are used as is; others get an 8192-char buffer. use closes the
    // reader, and the source with it, after the last line.
    val reader = if (this is BufferedReader) this else BufferedReader(this, 8192)
    reader.use { it.lineSequence().forEach(action) }
}

public fun BufferedReader.lineSequence(): Sequence<String> {
    return BufferedLineIterator(this).asSequence()
}

public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    // read returns -1 only at end of stream; neither reader nor writer is closed here.
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}
