/*
 * Gives Java callers a static open that builds a new DocumentCamera for the given context.
 */
package io.unico.sdk.capture

import android.content.Context

internal object DocumentCameraOpener {
    @JvmStatic
    fun open(context: Context) = DocumentCamera(context)
}
