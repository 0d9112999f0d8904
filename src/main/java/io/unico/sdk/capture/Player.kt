/*
 * Implements FileAccess with plain java.io calls: it resolves a name inside a folder and writes
 * text to a file.
 */
package io.unico.sdk.capture

import java.io.File
import java.io.IOException

public class Player : FileAccess {

    @Throws(IOException::class)
    public override fun writeFile(file: File, text: String) {
        // Replaces any existing content and encodes the text as UTF-8 by default.
        file.writeText(text)
    }

    public override fun resolveFile(parentFolder: File, outputFileName: String): File {
        // Only builds the path; nothing is created or checked on disk.
        return File(parentFolder, outputFileName)
    }
}
