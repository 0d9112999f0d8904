package io.unico.sdk.capture

import android.content.Context

/** What a session runs with: its context, its preferences and its settings. */
class SessionConfig(
    val context: Context,
    val preferences: PreferenceStore,
    val extra: Any?,
    val settings: SessionSettings
)
