package io.unico.sdk.capture

/** Where the values of an [AcessoBioConfigDataSource] come from. */
interface SourceType
