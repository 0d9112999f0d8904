package io.unico.sdk.capture

/** Told by [getAttributeResolutionStack] when a capture screen asks for its second form. */
interface getWallpaperDesiredMinimumHeight {
    fun AcessoBioListener()
}
