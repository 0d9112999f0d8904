package io.unico.sdk.capture

/** The module that [RepositoryClient] loads; no file tells what it registers, so it registers nothing. */
object ModuleProvider {
    @JvmStatic
    fun provide(): Module = Module {}
}
