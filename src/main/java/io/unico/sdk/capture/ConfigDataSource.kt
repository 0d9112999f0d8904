package io.unico.sdk.capture

/** Where the capture configuration comes from; registered in the service locator. */
interface ConfigDataSource
