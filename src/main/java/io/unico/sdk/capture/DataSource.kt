package io.unico.sdk.capture

/** The data source of a scoped repository. */
interface DataSource
