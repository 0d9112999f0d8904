package io.unico.sdk.capture

/** Takes a camera error's message, kind and preference kind from [getAttributeResolutionStack]. */
interface getWallpaper {
    fun AcessoBioListener(message: String?, error: openFileOutput, preference: deleteSharedPreferences): Boolean
}
