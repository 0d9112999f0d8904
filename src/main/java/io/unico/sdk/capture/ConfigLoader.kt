/*
 * Loads a configuration from an asset file in three steps: a check that the name isn't empty, a
 * read of the asset into a Gson JsonObject, and a conversion through AcessoBioConfigJson and
 * AcessoBioConfigMapper. A failed check or read reports one ConfigError to the listener and makes
 * loadConfig return null.
 */
package io.unico.sdk.capture

import android.content.Context

import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import com.privora.acessobio_android.onboarding.models.AcessoBioConfigJson
import com.google.gson.Gson
import com.google.gson.JsonObject

class ConfigLoader(
    private val listener: ConfigErrorListener
) {
    /**
     * Returns true when the name may be used; an empty name is reported as EMPTY_PATH before
     * returning false.
     */
    private fun checkParamsIsEmpty(params: String): Boolean {
        if (params == "") {
            listener.onError(ConfigError.EMPTY_PATH)
            return false
        }
        return true
    }

    private fun readJson(context: Context, params: String): JsonObject? = try {
        val stream =
            context.assets.open(params)
        val bytes = ByteArray(stream.available())
        stream.read(bytes)
        stream.close()

        Gson().fromJson(
            bytes.toString(charset("UTF-8")),
            JsonObject::class.java
        )
    } catch (exception: Exception) {
        // Any exception from opening, reading or parsing the asset ends up here, so the caller
        // gets READ_FAILED and a null result instead of a throw.
        listener.onError(
            ConfigError.READ_FAILED
        )
        null
    }

    fun loadConfig(context: Context, params: String): AcessoBioConfig? {
        if (checkParamsIsEmpty(params)) {
            readJson(context, params)?.let {
                val json = Gson().fromJson(it, AcessoBioConfigJson::class.java)
                return AcessoBioConfigMapper.fromJson(json)
            }
        }
    // Reached after an empty name, a failed read, or a parse that gave no object; no error is
    // reported in that last case.
    return null
    }
}
