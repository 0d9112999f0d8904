package io.unico.sdk.capture

/** How analytics are sent; the service locator hands it out. */
interface AnalyticsConfig
