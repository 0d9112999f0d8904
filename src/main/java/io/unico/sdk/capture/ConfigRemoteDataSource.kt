package io.unico.sdk.capture

/** The configuration as the server gives it, through an [ApiClient]. */
class ConfigRemoteDataSource(private val client: ApiClient) : ConfigDataSource
