package io.unico.sdk.capture

import android.content.Context

/** The document camera that [DocumentCameraOpener] opens in a context. */
class DocumentCamera(val context: Context)
