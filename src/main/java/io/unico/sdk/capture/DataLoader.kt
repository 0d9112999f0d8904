package io.unico.sdk.capture

fun interface DataLoader {
    suspend fun load(): LoadedData?
}
