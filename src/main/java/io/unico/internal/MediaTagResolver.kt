package io.unico.internal

import io.unico.liveness.sdk.core.model.OzMediaTag

/** Tells the media tag that a captured media file gets. */
fun interface MediaTagResolver {
    fun getOzMediaTag(): OzMediaTag
}
