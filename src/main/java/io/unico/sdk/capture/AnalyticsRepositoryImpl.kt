package io.unico.sdk.capture

/** The [AnalyticsRepository] over an [EventDataSource]. */
class AnalyticsRepositoryImpl(
    private val config: AnalyticsConfig,
    private val dataSource: EventDataSource,
) : AnalyticsRepository
