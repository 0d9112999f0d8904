package io.unico.sdk.capture

/** A file of a session's configuration, as [SessionReport] carries it. */
class FileInfo(val name: String?)
