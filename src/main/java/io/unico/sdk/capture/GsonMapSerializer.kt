/*
 * Turns a map into a JSON string, creating a new Gson instance on each call.
 */
package io.unico.sdk.capture

import com.google.gson.Gson

internal class GsonMapSerializer :
    MapSerializer {
    override fun serialize(map: Map<Any, Any>): String {
        val gson = Gson()
        return gson.toJson(map)
    }
}
