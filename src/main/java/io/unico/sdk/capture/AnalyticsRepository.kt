package io.unico.sdk.capture

/** Where analytics events go. */
interface AnalyticsRepository
