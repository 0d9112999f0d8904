package app.silent.cache

import android.content.Context

/**
 * The SDK's stored credentials and the server's list of variables not to collect, kept in the
 * "SilentSDK" shared preferences.
 */
class SilentSdkCache(context: Context) {
    private val prefs = context.getSharedPreferences("SilentSDK", Context.MODE_PRIVATE)
    private val defaultPackageName = context.packageName

    val appId: String get() = prefs.getString("appId", "") ?: ""
    val appSecret: String get() = prefs.getString("appSecret", "") ?: ""
    val accessToken: String get() = prefs.getString("accessToken", "") ?: ""
    val packageName: String get() = prefs.getString("packageName", defaultPackageName) ?: defaultPackageName

    fun getNonCollectedVariables(): Set<String> =
        prefs.getStringSet("nonCollectedVariables", emptySet()) ?: emptySet()
}
