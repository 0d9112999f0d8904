package io.unico.sdk.capture

/** What a [DataLoader] loads. */
class LoadedData
