package io.unico.sdk.capture

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher

/** The [ConfigRepository] over a [ConfigDataSource], reading JSON with [gson]. */
class ConfigRepositoryImpl(private val dataSource: ConfigDataSource, private val gson: Gson) : ConfigRepository {
    constructor(parser: JsonParser, dataSource: ConfigDataSource, dispatcher: CoroutineDispatcher) : this(dataSource, parser.gson)
}
