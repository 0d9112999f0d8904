package io.unico.sdk.capture

import android.content.Context

/** Registers the [KeyValueStorage] that [StorageFacade] reads: the host's shared preferences. */
class HelperActivityWrapper(private val context: Context) : Module {
    override fun inject() {
        ServiceLocator.registerSingleton(KeyValueStorage::class) {
            val preferences = context.getSharedPreferences(context.packageName + ".capture", Context.MODE_PRIVATE)
            object : KeyValueStorage {
                override fun put(key: String, value: Any) {
                    preferences.edit().putString(key, value.toString()).apply()
                }

                override fun get(key: String): Any? = preferences.all[key]
            }
        }
    }
}
