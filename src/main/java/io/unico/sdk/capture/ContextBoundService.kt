package io.unico.sdk.capture

import android.content.Context

/** A service of the loader's graph bound to the host's context; LocalVoiceFactory makes it. */
class ContextBoundService(val context: Context)
