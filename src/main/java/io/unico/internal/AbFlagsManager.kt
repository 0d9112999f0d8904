package io.unico.internal

import android.content.Context
import io.unico.liveness.sdk.customization.ABFlags

/** Keeps the A/B settings that the SDK last received, in the app's private preferences. */
object AbFlagsManager {
    private const val PREFERENCES = "oz_ab_flags"
    private const val KEY = "flags"
    private var flags: ABFlags? = null

    /** Loads the stored settings, if any. */
    @JvmStatic
    fun protect(context: Context) {
        val json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null)
        flags = json?.let { runCatching { GsonProvider.gson().fromJson(it, ABFlags::class.java) }.getOrNull() }
    }

    @JvmStatic
    fun currentFlags(): ABFlags? = flags
}
