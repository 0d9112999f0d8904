package io.unico.sdk.capture

/** The OBB directories that a [CodeCacheDir] holds. */
class ObbDirs
