package io.unico.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The one Gson instance of the liveness SDK. */
object GsonProvider {
    private val instance: Gson by lazy { GsonBuilder().serializeNulls().create() }

    @JvmStatic
    fun gson(): Gson = instance

    @JvmStatic
    fun getGson(): Gson = instance
}
