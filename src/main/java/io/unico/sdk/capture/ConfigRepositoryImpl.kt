package io.unico.sdk.capture

import com.google.gson.Gson

/** The [ConfigRepository] over a [ConfigDataSource], reading JSON with [gson]. */
class ConfigRepositoryImpl(private val dataSource: ConfigDataSource, private val gson: Gson) : ConfigRepository
