package io.unico.sdk.capture

/** A yes-or-no check; [setLayerPaint] answers it. */
interface clearWallpaper {
    fun AcessoBioListener(): Boolean
}
