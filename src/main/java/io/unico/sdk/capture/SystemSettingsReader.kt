/*
 * Reads a Settings.System integer by key, and returns null instead of throwing when the setting
 * does not exist.
 */
package io.unico.sdk.capture

import android.content.Context
import android.provider.Settings

class SystemSettingsReader(private val context: Context) : SettingsSource {
    override fun readInt(key: String): Int? =
        try {
            Settings.System.getInt(context.contentResolver, key)
        } catch (exception: Settings.SettingNotFoundException) {
            null
        }
}
