package io.unico.sdk.capture

/** The "productionKey" object of [SdkKeys], as the server sends it. */
class ProductionKey
