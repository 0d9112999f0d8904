package io.unico.sdk.capture

/** A collaborator of [getAttributeResolutionStack]; it uses no member of it. */
interface getWallpaperDesiredMinimumWidth
