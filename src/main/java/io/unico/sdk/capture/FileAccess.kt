package io.unico.sdk.capture

import java.io.File

interface FileAccess {
    fun writeFile(file: File, text: String)

    fun resolveFile(parentFolder: File, outputFileName: String): File
}
